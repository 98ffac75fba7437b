/*
 * Callback that receives a newly started thread with its messages merged in.
 */
package de.cyrirex.medstar.network;

import org.json.JSONObject;

public interface MAMessagesAPIClientStartThreadHandler extends MAMessagesAPIClientHandler {

	public void threadStarted(JSONObject thread);
}
