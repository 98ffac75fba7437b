/*
 * Callback that receives the array under a user's "threads" key.
 */
package de.cyrirex.medstar.network;

import org.json.JSONArray;

public interface MAMessagesAPIClientMessagesResponseHandler extends MAMessagesAPIClientHandler {

	public void gotMessages(JSONArray messages);
}
