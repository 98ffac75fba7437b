/*
 * Callback that receives the numeric "pid" the server returns for a looked-up user.
 */
package de.cyrirex.medstar.network;

public interface MAMessagesAPIClientUserResponseHandler extends MAMessagesAPIClientHandler {
	public void gotUser(int userID);
}
