/*
 * Callback for requests whose success carries no data beyond the fact that they succeeded.
 */
package de.cyrirex.medstar.network;

public interface MAMessagesAPIClientPostResponseHandler extends MAMessagesAPIClientHandler {

	public void messagePosted();
}
