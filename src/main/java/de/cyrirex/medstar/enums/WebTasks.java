/*
 * Six server task kinds: feeds, addresses, registration, two contact lists and the dispatch
 * number.
 */
package de.cyrirex.medstar.enums;

public enum WebTasks {
	Feeds,
	Addresses,
	Register,
	LeadershipContacts,
	BusinessContacts,
	DispatchNumber
}
