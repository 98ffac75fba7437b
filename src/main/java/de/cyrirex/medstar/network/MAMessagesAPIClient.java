/*
 * Static client for the messenger web service, built on one shared AsyncHttpClient. Each public
 * method packs its arguments into RequestParams, sends them to a path joined onto the base URL by
 * getAbsoluteUrl, and returns at once, with the outcome arriving later on the caller's handler. A
 * readable reply leads to the handler's specific success method, while a transport error or a
 * missing JSON key leads to failure(). The methods that post messages, locations or new threads
 * also send the "userid" stored in default preferences, or -1 when none was stored.
 */
package de.cyrirex.medstar.network;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.cyrirex.medstar.MedStar;

import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MAMessagesAPIClient {
  private static final String BASE_URL = "https://alert.example/messenger/index.php";
  
  /**
   * One client is shared by all requests, so the thread pool set in the static block applies to
   * every call.
   */
  private static AsyncHttpClient client = new AsyncHttpClient();

  static {
    // Once a request has run, the client reaches its response handler only through a weak
    // reference, so a garbage collection before the main looper handles the result drops it.
    // Each request, which holds its handler, is therefore kept until the main looper gets here.
    client.setThreadPool(new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>()) {
      // Tasks given to submit() are wrapped here, so each one passes through the FutureTask below.
      // With core size 0, an unbounded maximum and a SynchronousQueue, each request runs on an
      // idle thread or a new one, and threads left idle for 60 seconds exit.
      @Override
      protected <T> RunnableFuture<T> newTaskFor(final Runnable request, T value) {
        return new FutureTask<T>(request, value) {
          // done() runs once the task ends, whether it completes, throws or is cancelled.
          @Override
          protected void done() {
            // The Handler has no callback and keeps the base class's empty handleMessage, so the
            // message only carries the request as obj until the main looper dispatches and
            // recycles it.
            new Handler(Looper.getMainLooper()).obtainMessage(0, request).sendToTarget();
          }
        };
      }
    });
  }

  /**
   * The preference is read on every call, so a changed messengerUrl applies to the next request
   * without a restart.
   */
  private static String getAbsoluteUrl(String relativeUrl) {
      // Plain concatenation, so paths must begin with "/": "/login" becomes "index.php/login" on
      // the base, which the "messengerUrl" setting may replace.
      return PreferenceManager.getDefaultSharedPreferences(MedStar.getInstance()).getString("messengerUrl", BASE_URL) + relativeUrl;
  }

  /**
   * Registers the push token for the mail address; any JSON object reply counts as success, and
   * its content is ignored.
   */
  public static void registerPush( String mail, String regId, final MAMessagesAPIClientPostResponseHandler handler ) {
      RequestParams params = new RequestParams();
      params.put("mail", mail);
      params.put("gcm_token", regId);

      client.post(getAbsoluteUrl("/users/registerPush/android"), params, new JsonHttpResponseHandler() {
          @Override
          public void onSuccess(JSONObject data) {
            handler.messagePosted();
          }

          @Override
          public void onFailure(Throwable error) {
            handler.failure();
          }
      });
  }

  /**
   * Expects a reply shaped like {"user":{"pid":n}}; if either key is missing, a JSONException is
   * thrown inside onSuccess and mapped to failure().
   */
  public static void getUser(String firstname, String lastname, String email, final MAMessagesAPIClientUserResponseHandler handler) {
    RequestParams params = new RequestParams();
    params.put("firstname", firstname);
    params.put("lastname", lastname);
    params.put("mail", email);

    client.post( getAbsoluteUrl("/findUser"), params, new JsonHttpResponseHandler() {
      @Override
      public void onSuccess(JSONObject user) {
        try {
          handler.gotUser(user.getJSONObject("user").getInt("pid"));
        } catch (JSONException e) {
          handler.failure();
        }
      }

      @Override
      public void onFailure(Throwable e) {
        handler.failure();
      }
    });
  }

  /**
   * Sent as a GET, so mail goes into the query string; the reply must hold a boolean "password"
   * field.
   */
  public static void hasPassword( String mail, final MAMessagesAPIClientHasPasswordResponseHandler handler ) {
      RequestParams params = new RequestParams();
      params.put("mail", mail);

      client.get( getAbsoluteUrl("/users/hasPassword"), params, new JsonHttpResponseHandler() {
          @Override
          public void onSuccess(JSONObject data) {
            try {
              handler.hasPassword(data.getBoolean("password"));
            } catch (JSONException e) {
              handler.failure();
            }
          }

          @Override
          public void onFailure(Throwable error) {
            handler.failure();
          }
      });
  }

  /**
   * Sent as a PUT with a plain AsyncHttpResponseHandler, so the reply body is never parsed and any
   * successful response calls messagePosted, whatever it contains.
   */
  public static void setPassword( String mail, String password, final MAMessagesAPIClientPostResponseHandler handler ) {
      RequestParams params = new RequestParams();
      params.put("mail", mail);
      params.put("password", password );

      client.put( getAbsoluteUrl("/users/password"), params, new AsyncHttpResponseHandler() {
          @Override
          public void onSuccess(String response) {
            handler.messagePosted();
          }

          @Override
          public void onFailure(Throwable error, String content) {
            handler.failure();
          }
      });
  }

  /**
   * Uses the same plain-handler pattern as setPassword, so success only means the request
   * succeeded at the HTTP level; the body is not checked.
   */
  public static void login( String mail, String password, final MAMessagesAPIClientPostResponseHandler handler ) {
      RequestParams params = new RequestParams();
      params.put("mail", mail);
      params.put("password", password );

      client.post( getAbsoluteUrl("/login"), params, new AsyncHttpResponseHandler() {
          @Override
          public void onSuccess(String response) {
            handler.messagePosted();
          }

          @Override
          public void onFailure(Throwable error, String content) {
            handler.failure();
          }
      });
  }

  /**
   * userId goes into the path, so 42 gives "/threads/user/42"; the handler receives the "threads"
   * array unchanged.
   */
  public static void getUserThreads( int userId, final MAMessagesAPIClientMessagesResponseHandler handler ) {
    client.get( getAbsoluteUrl("/threads/user/" + userId), new JsonHttpResponseHandler() {
      @Override
      public void onSuccess(JSONObject response) {
        try {
          handler.gotMessages(response.getJSONArray("threads"));
        } catch (JSONException e) {
          handler.failure();
        }
      }

      @Override
      public void onFailure(Throwable e) {
        handler.failure();
      }
    });
  }

  public static void getThread( int threadId, final MAMessagesAPIClientThreadResponseHandler handler ) {
    client.get( getAbsoluteUrl("/threads/" + threadId), new JsonHttpResponseHandler() {
      @Override
      public void onSuccess(JSONObject response) {
        try {
          // Copies the top-level "messages" array into the thread object, replacing any "messages"
          // key it had, so the handler gets one self-contained object.
          JSONObject thread = response.getJSONObject("thread");
          thread.put("messages", response.getJSONArray("messages"));

          handler.gotThread(thread);
        } catch (JSONException e) {
          handler.failure();
        }
      }

      @Override
      public void onFailure(Throwable e) {
        handler.failure();
      }
    });
  }

  public static void postMessageToThread( int threadId, String message, final MAMessagesAPIClientPostResponseHandler handler )  {
    RequestParams params = new RequestParams();
    // user_id comes from the "userid" preference; if that was never stored, the server receives
    // "-1".
    params.put("user_id", Integer.toString(PreferenceManager.getDefaultSharedPreferences(MedStar.getInstance().getBaseContext()).getInt("userid", -1)) );
    params.put("message", message );

    client.post( getAbsoluteUrl("/threads/" + threadId + "/message"), params, new JsonHttpResponseHandler() {
      @Override
      public void onSuccess(JSONObject response) {
        handler.messagePosted();
      }

      @Override
      public void onFailure(Throwable error) {
        // getLocalizedMessage may return null, which the concatenation renders as "null".
        Log.d("MAA", "ERROR : " + error.getLocalizedMessage());
        handler.failure();
      }
    });
  }

  public static void postLocationToThread( int threadId, Location location, final MAMessagesAPIClientPostResponseHandler handler )  {
    RequestParams params = new RequestParams();
    params.put("user_id", Integer.toString(PreferenceManager.getDefaultSharedPreferences(MedStar.getInstance().getBaseContext()).getInt("userid", -1)) );
    // Coordinates are sent as decimal strings from String.valueOf(double), so 8.6821 is sent as
    // "8.6821".
    params.put("longitude", String.valueOf(location.getLongitude()) );
    params.put("latitude", String.valueOf(location.getLatitude()) );

    client.post( getAbsoluteUrl("/threads/" + threadId + "/location"), params, new JsonHttpResponseHandler() {
      @Override
      public void onSuccess(JSONObject response) {
        handler.messagePosted();
      }

      @Override
      public void onFailure(Throwable error) {
        Log.d("MAA", "ERROR : " + error.getLocalizedMessage());
        handler.failure();
      }
    });
  }

  /**
   * Starts a new thread from a message; the reply is reshaped as in getThread before threadStarted
   * is called.
   */
  public static void startThreadWithMessage( String message, final MAMessagesAPIClientStartThreadHandler handler ) {
      RequestParams params = new RequestParams();
      params.put("user_id", Integer.toString(PreferenceManager.getDefaultSharedPreferences(MedStar.getInstance().getBaseContext()).getInt("userid", -1)) );
      params.put("message", message );

      client.post( getAbsoluteUrl("/message"), params, new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(JSONObject response) {
          try {
            JSONObject thread = response.getJSONObject("thread");
            thread.put("messages", response.getJSONArray("messages"));

            handler.threadStarted(thread);
          } catch (JSONException e) {
            handler.failure();
          }
        }

        @Override
        public void onFailure(Throwable error) {
          Log.d("MAA", "ERROR : " + error.getLocalizedMessage());
          handler.failure();
        }
      });
  }

  /**
   * Location counterpart of startThreadWithMessage: it posts to "/location" and uses the same
   * user_id rule and reply handling.
   */
  public static void startThreadWithLocation( Location location, final MAMessagesAPIClientStartThreadHandler handler ) {
      RequestParams params = new RequestParams();
      params.put("user_id", Integer.toString(PreferenceManager.getDefaultSharedPreferences(MedStar.getInstance().getBaseContext()).getInt("userid", -1)) );
      params.put("longitude", String.valueOf(location.getLongitude()) );
      params.put("latitude", String.valueOf(location.getLatitude()) );

      client.post( getAbsoluteUrl("/location"), params, new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(JSONObject response) {
          try {
            JSONObject thread = response.getJSONObject("thread");
            thread.put("messages", response.getJSONArray("messages"));

            handler.threadStarted(thread);
          } catch (JSONException e) {
            handler.failure();
          }
        }

        @Override
        public void onFailure(Throwable error) {
          Log.d("MAA", "ERROR : " + error.getLocalizedMessage());
          handler.failure();
        }
      });
  }
}
