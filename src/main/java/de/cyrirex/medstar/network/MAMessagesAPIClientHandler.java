/*
 * Base callback for messenger requests; failure() is called on every request error or unreadable
 * response.
 */
package de.cyrirex.medstar.network;

public interface MAMessagesAPIClientHandler {
	public void failure();
}
