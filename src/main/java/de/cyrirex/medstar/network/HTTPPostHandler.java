/*
 * Talks to a form-based service synchronously with Apache HttpClient, so every public method
 * blocks until the reply is read and belongs off the main thread. xmlStringForTask, getUserState
 * and addUser each build a map of form fields from the fixed service login plus task-specific
 * values, then send it through doPost to ctx.serverURL. getServer instead fetches a text reply by
 * GET from an address taken from settings. ctx is shared static state and must be assigned before
 * any call, otherwise the first access to it throws NullPointerException.
 */
package de.cyrirex.medstar.network;

import android.preference.PreferenceManager;
import android.util.Log;

import de.cyrirex.medstar.MedStar;
import de.cyrirex.medstar.R;
import de.cyrirex.medstar.domains.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HTTPPostHandler {

	/**
	 * Used by every method for serverURL, preferences and resources; it is null until assigned
	 * from outside.
	 */
	public static MedStar ctx = null;

	/**
	 * Posts kvPairs as an application/x-www-form-urlencoded body, while a null or empty map sends
	 * a POST with no body. Field order follows the map's key iteration, which HashMap leaves
	 * unspecified. A new client is created for each call.
	 */
	private static HttpResponse doPost(String url, Map<String, String> kvPairs)
			throws ClientProtocolException, IOException {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);

		if (kvPairs != null && !kvPairs.isEmpty()) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					kvPairs.size());
			String k, v;
			Iterator<String> itKeys = kvPairs.keySet().iterator();

			while (itKeys.hasNext()) {
				k = itKeys.next();
				v = kvPairs.get(k);
				nameValuePairs.add(new BasicNameValuePair(k, v));
			}

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		}

		return httpclient.execute(httppost);
	}

	public static String xmlStringForTask(String task) throws Exception  {
		Map<String, String> kvPairs = new HashMap<String, String>();
		kvPairs.put("task", task);
		kvPairs.put("sUsername", "iPhone");
		kvPairs.put("sPassword", "YOUR_SERVICE_PASSWORD");
		
		HttpResponse re = doPost(ctx.serverURL, kvPairs);
		// UTF-8 is used only when the response declares no charset of its own.
		return EntityUtils.toString(re.getEntity(), "UTF-8");
	}
	
	public static String getUserState(User user) throws Exception {		
		Map<String, String> kvPairs = new HashMap<String, String>();
		kvPairs.put("task", "getState");
		kvPairs.put("sUsername", "iPhone");
		kvPairs.put("sPassword", "YOUR_SERVICE_PASSWORD");
		kvPairs.put("firstname", user.getFirstname());
		kvPairs.put("lastname", user.getLastname());
		kvPairs.put("mail", user.getMail());
		
		// Unlike addUser, this lets any network or decoding exception reach the caller.
		return handleUser(ctx.serverURL, kvPairs);
	}
	
	public static String addUser(User user) {
		String s;		
		Map<String, String> kvPairs = new HashMap<String, String>();
		kvPairs.put("task", "register");
		kvPairs.put("sUsername", "iPhone");
		kvPairs.put("sPassword", "YOUR_SERVICE_PASSWORD");
		kvPairs.put("firstname", user.getFirstname());
		kvPairs.put("lastname", user.getLastname());
		kvPairs.put("phone", user.getPhone());
		kvPairs.put("mail", user.getMail());
		kvPairs.put("organisation", user.getOrganisation());
		kvPairs.put("certification", user.getCertification());
		kvPairs.put("stateValue", user.getStateValue());
		kvPairs.put("countyValue", user.getCountyValue());
		kvPairs.put("password", user.getPassword());
		kvPairs.put("os", "android");
		
		// Any exception, from the network or from decoding, becomes a null return, so callers must
		// check for null instead of catching.
		try {
			s = handleUser(ctx.serverURL, kvPairs);
			Log.d("MAA", s);
		} catch (Exception e) {
			s = null;
		}

		return s;
	}
	
	public static String getServer()  throws Exception {
		HttpClient hc = new DefaultHttpClient();
        // The "msServer" setting, when present, replaces the built-in settings address.
        HttpGet get = new HttpGet(PreferenceManager.getDefaultSharedPreferences(ctx).getString("msServer", ctx.getString(R.string.msServer)));
        HttpResponse re = hc.execute(get);
        String res = EntityUtils.toString(re.getEntity(), "UTF-8");
        // Shutdown happens only after the body has been fully read, because it releases the
        // connection the entity streams from.
        hc.getConnectionManager().shutdown();
        // Trimming keeps a trailing newline or surrounding spaces in the reply out of the returned
        // value.
        res = res.trim();
        
        return res;
    }
	
	private static String handleUser(String url,
			Map<String, String> params) throws Exception {

		HttpResponse re = doPost(url, params);
		// No charset is passed here, so EntityUtils uses the one the response declares, or its own
		// default.
		return EntityUtils.toString(re.getEntity());
	}
}
