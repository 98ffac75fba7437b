/*
 * Callback that receives one thread object with its "messages" array merged in.
 */
package de.cyrirex.medstar.network;

import org.json.JSONObject;

public interface MAMessagesAPIClientThreadResponseHandler extends MAMessagesAPIClientHandler {
	public void gotThread(JSONObject thread);
}
