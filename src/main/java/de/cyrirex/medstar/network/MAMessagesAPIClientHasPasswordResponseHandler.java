/*
 * Callback that receives whether the account behind a mail address has a password set.
 */
package de.cyrirex.medstar.network;

public interface MAMessagesAPIClientHasPasswordResponseHandler extends MAMessagesAPIClientHandler {
	public void hasPassword(Boolean passwordSet);
}
