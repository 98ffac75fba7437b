/*
 * Shows one message thread as HTML in a WebView and keeps it current by polling. A Runnable posted
 * on the activity's Handler fetches the thread for messageId, rebuilds the whole page with
 * headerHtml, buildDateMessage, buildMessage and footerHtml, updates the aircraft arrival line,
 * and then schedules itself again five seconds later. While messageId is not positive the loop
 * only waits. Sending a message either posts to the existing thread or starts a new one that
 * supplies messageId. After a send, the pending run is removed and the Runnable is posted at once.
 * onDestroy removes the pending run, which stops the loop.
 */
package de.cyrirex.medstar.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.cyrirex.medstar.MedStar;
import de.cyrirex.medstar.R;
import de.cyrirex.medstar.network.MAMessagesAPIClient;
import de.cyrirex.medstar.network.MAMessagesAPIClientPostResponseHandler;
import de.cyrirex.medstar.network.MAMessagesAPIClientStartThreadHandler;
import de.cyrirex.medstar.network.MAMessagesAPIClientThreadResponseHandler;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MAMessageActivity extends Activity {
	private WebView webView;
	/**
	 * Stays -1 until a thread id is known, either from the MESSAGE_ID extra or from threadStarted.
	 * Any value of zero or less keeps the poll loop idle.
	 */
	private int messageId = -1;
	/**
	 * Starts at -1, so the first fetched list always differs from it and scrolls the page to the
	 * bottom.
	 */
	private int messageCount = -1;
	
	/**
	 * Created together with the activity, so it binds to the UI thread's looper. The Runnable
	 * therefore touches views on that thread.
	 */
	private Handler handler = new Handler();
	private Runnable runnable = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messages);
		
		webView = (WebView)findViewById(R.id.messagesWebview);
		
		// update the user id
		MedStar.getInstance().updateUserId();
		
		Bundle extras = getIntent().getExtras();
		messageId = extras.getInt("MESSAGE_ID", -1);
		
		// Each run posts itself again, so there is one pending run at a time. Any code that wants
		// an immediate refresh must first call removeCallbacks, or two loops would run side by
		// side.
		runnable = new Runnable() { 
			   public void run() {
				   if(messageId <= 0) {
					   handler.postDelayed(this, 5000); // restart so long until we have a messageId... is polling good?
					   return;
				   }
				   
				   MAMessagesAPIClient.getThread(messageId, new MAMessagesAPIClientThreadResponseHandler() {
					@Override
					public void failure() {
					}
					
					@Override
					public void gotThread(JSONObject thread) {
						try {
							JSONArray arr = thread.getJSONArray("messages");
							StringBuilder sb = new StringBuilder();
							sb.append(headerHtml());
							for(int i = 0; i < arr.length(); i++) {
								// Inserts a date header before messages 0, 5, 10 and so on. For 12
								// messages that gives three headers, each showing the time of the
								// message that follows it.
								if(i % 5 == 0) {
									sb.append("<div class='clear'><div class='date'>");
									sb.append(buildDateMessage(arr.getJSONObject(i)));
									sb.append("</div></div>");
								}
								sb.append(buildMessage(arr.getJSONObject(i)));
							}
							sb.append(footerHtml());
							// The whole page is replaced on every successful poll, not appended
							// to.
							webView.loadData(sb.toString(), "text/html", null);
							if(messageCount != arr.length()) {
								// new message has been added. have the webview scroll down to the bottom
								webView.pageDown(true);
								messageCount = arr.length();
							}
							
							// aircraft_time_updated is read as Unix seconds and
							// aircraft_time_remaining as minutes. The block is shown only when
							// both are positive.
							long timeRemaining = thread.getInt("aircraft_time_remaining");
							long timeUpdated = thread.getInt("aircraft_time_updated");
							String aircraftTo = thread.getString("aircraft_to");
							
							if((timeUpdated > 0) && (timeRemaining > 0)) {
								Date now = new Date();
								Date updated = new Date(timeUpdated * 1000); // starts counting after updated
								Date remaining = new Date((timeUpdated + (timeRemaining * 60)) * 1000); // API gives minutes, convert this to seconds
								
								TextView aircraftView = (TextView)MAMessageActivity.this.findViewById(R.id.aircraftView);
								
								aircraftView.setVisibility(View.VISIBLE);
									
								if(now.before(remaining)) { // Arrival in "x" minutes
									// Worked example: updated=1000 and remaining=10 give an
									// arrival at 1600 s. At now=1300 s, diff=(1600-1300)/60=5
									// minutes. Integer division truncates, so 359 s of difference
									// shows as 5.
									long to = (timeUpdated + timeRemaining * 60);
									long nnow = now.getTime()/1000;
									long diff = (to - nnow) / 60;
									
									aircraftView.setText("Arrival to " + aircraftTo + ": " + diff + " minutes");
								} else if(now.after(remaining)) { // if after estimated time remaining, show imminent
									aircraftView.setText("Arrival to " + aircraftTo + ": Imminent");
								}
							} else {
								TextView aircraftView = (TextView)MAMessageActivity.this.findViewById(R.id.aircraftView);
								aircraftView.setVisibility(View.GONE);
							}
							
							
						} catch (JSONException e) {
						}
					}
				});
			   
			      // poll again in five seconds
			      handler.postDelayed(this, 5000); 
			   }
			};

			// finally start the loop by running it "manually" for the first time
			handler.post(runnable);
		
		final Button sendButton = (Button) findViewById(R.id.buttonSendMessage);
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final EditText messageBox = (EditText) findViewById(R.id.editTextMessage);
				String message = messageBox.getText().toString();
				
				// Whitespace-only input is ignored, and the trimmed text is what gets sent.
				if(message.trim().length() > 0) {
					if(messageId > 0) {
						MAMessagesAPIClient.postMessageToThread(messageId, message.trim(), new MAMessagesAPIClientPostResponseHandler() {
							
							@Override
							public void failure() {
							}
							
							@Override
							public void messagePosted() {
								((EditText)MAMessageActivity.this.findViewById(R.id.editTextMessage)).setText("");
								
								// refresh the new message list, in place of the scheduled poll
								handler.removeCallbacks(runnable);
								handler.post(runnable);
							}
						});
					} else {
						MAMessagesAPIClient.startThreadWithMessage(message.trim(), new MAMessagesAPIClientStartThreadHandler() {
							
							@Override
							public void failure() {
							}
							
							@Override
							public void threadStarted(JSONObject thread) {
								try {
									// Setting the id lets the loop proceed; the immediate post, in
									// place of the waiting one, fetches the thread without waiting 5 seconds.
									messageId = thread.getInt("id");
									((EditText)MAMessageActivity.this.findViewById(R.id.editTextMessage)).setText("");
									handler.removeCallbacks(runnable);
									handler.post(runnable);
								} catch (JSONException e) {
								}
							}
						});
					}
				}
				
			}
		});
		
		// An optional MESSAGE extra only prefills the input box. The user still has to press send.
		if(extras.containsKey("MESSAGE")) {
			final String message = extras.getString("MESSAGE");
			final EditText messageBox = (EditText) findViewById(R.id.editTextMessage);
			messageBox.setText(message);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// polling ends with the screen
		handler.removeCallbacks(runnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MedStar ms = MedStar.getInstance();

    	Date lastLoggedInTime = ms.getLastLoggedInTime();
    	// The login screen opens when there is no login time, or when the last login is more than
    	// 10*60*1000 ms (10 minutes) old, but only if the current user has a non-empty mail.
    	if((lastLoggedInTime == null || lastLoggedInTime.before(new Date(System.currentTimeMillis() - 10*60*1000))) // if not logged in, or the session expired
    														 && (ms.getCurrentUser().getMail() != null && ms.getCurrentUser().getMail().length() > 0)) { // and we have a user
    		Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
    	}	
	}
	
  
	/**
	 * Opens the page and the style sheet. Own messages float right in blue, others float left in
	 * grey, and the clear wrapper stops bubbles from sitting side by side.
	 */
	private String headerHtml() {
		return "<!DOCTYPE HTML><html lang=en-US><head><meta charset=UTF-8><title>Messages</title><style type=text/css>" +
				"html,body{margin:0;padding:5px}" +
				"body{background-color:#FFFFFF;}" +
				"div.mine,div.theirs{border-radius:8px;padding:5px 10px;margin-bottom:8px;max-width:75%;font-family:'Helvetica','Arial',sans-serif}" +
				"div.mine{background:#0680ff;color:#fff;float:right}" +
				"div.theirs{background:#e4e3e9;float:left}" +
				"div.clear{clear:both}" +
				"div.date{text-align:center;}" +
				"</style></head><body>";
	}
	
	private String footerHtml() {
		return "</body></html>";
	}
	
	/**
	 * Wraps one message in a clear div. Messages whose user_id equals MedStar's user id get the
	 * 'mine' bubble with no name. Others get 'theirs', prefixed with the HTML-escaped sender name.
	 */
	private String buildMessage(JSONObject message) {
		StringBuilder sb = new StringBuilder("<div class='clear'>");
		MedStar ms = MedStar.getInstance();
		final int userId = ms.getUserID();
		try {
		if(message.getInt("user_id") == userId) {
			sb.append("<div class='mine'>");
		} else {
			sb.append("<div class='theirs'>");
			sb.append(TextUtils.htmlEncode(message.getString("name")));
			sb.append(":<br />");
		}
		
		// Content is chosen in order: text, then a picture notice, then coordinates when longitude
		// is non-null. A message with none of these leaves the bubble empty.
		if(!message.isNull("message")) {
			sb.append(TextUtils.htmlEncode(message.getString("message")));
		} else if(!message.isNull("picture")) {
			
			sb.append("Picture sent,");
		} else if(!message.isNull("longitude")) {
			
			sb.append("Latitude: ");
			sb.append(strCoord(message.getDouble("latitude"), true));
			
			sb.append(" Longitude: ");
			sb.append(strCoord(message.getDouble("longitude"), true));
		}
		} catch (Exception e) {
		}
		
		// Both closing tags are added after the try, so they are appended even when reading the
		// JSON fails partway.
		sb.append("</div>");
		
		sb.append("</div>");

		
		return sb.toString();
	}


	/**
	 * Converts the timestamp from seconds to milliseconds and formats it in the default locale and
	 * time zone. It returns an empty string when the field is missing or invalid.
	 */
	private String buildDateMessage(JSONObject message) {
		SimpleDateFormat sdf = new SimpleDateFormat("E, MMM d, h:mm a");
		String s = "";
		try {
		Date d = new Date(message.getLong("timestamp") * 1000);
		s = sdf.format(d);
		} catch (Exception e) {
		}
	
		return s;
	}	
	
	
	/**
	 * Turns decimal degrees into "degrees decimal-minutes". For example, 48.1234567 rounds to
	 * 48.123457, whole degrees 48, minutes 0.123457*60=7.407, giving "48 7.407".
	 */
	private static String strCoord(double value, boolean sms) {
		StringBuilder res = new StringBuilder();
		
		int sign;
		
		if(value > 0) {
			sign = 1;
		} else {
			sign = -1;
		}
		
		// Rounds to micro-degrees first, so the minutes are built from at most six decimal places.
		double absMicrodegrees = Math.abs( Math.round((value * 1000000)) );
		double absDegrees = absMicrodegrees / 1000000;
		double absWholeDegrees = Math.floor( absMicrodegrees / 1000000 );
		
		int grad = (int) (absWholeDegrees * sign);
		// Casting to int loses the sign when the whole degrees are 0. For -0.5, grad is 0, so "-"
		// is added by hand and the result is "-0 30.000". A value of exactly 0 prints "0".
		String degrees = (value < 0 && grad == 0 ? "-" : "") + grad;
		double decimalMin = (absDegrees - absWholeDegrees) * 60;
		
		// DecimalFormat uses the default locale's decimal separator, so the minutes may print with
		// a comma.
		DecimalFormat f = new DecimalFormat("#0.000");
				
		// The two branches differ only in the trailing space the non-sms branch appends.
		if(sms) {
			res.append(degrees);
			res.append(" ");
			res.append(f.format(decimalMin));
		} else {
			res.append(degrees);
			res.append(" ");
			res.append(f.format(decimalMin));
			res.append(" ");
		}
		
		return res.toString();
	}
}
