/*
 * Six notice kinds, covering missing data or connection, finished registration or login, and
 * pending registrations.
 */
package de.cyrirex.medstar.enums;

public enum WarningMessage {
	NoDataFound,
	NoConnection,
	RegistrationDone,
	LoginDone,
	RegisterForGPS,
	RegisterForProtocols
}
