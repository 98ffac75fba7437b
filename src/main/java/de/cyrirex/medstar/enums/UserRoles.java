/*
 * Four user role levels, from None through Protocols and Call to All.
 */
package de.cyrirex.medstar.enums;

public enum UserRoles {
	None,
	Protocols,
	Call,
	All
}
