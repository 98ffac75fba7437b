/*
 * Process-wide application state for the app: feeds, documents, contacts, the current user,
 * dispatch settings and server URLs all live here and are reached through getInstance(). onCreate
 * restores the server URL and user from default shared preferences, reads the device id, hands
 * this application to several helpers and only then publishes the singleton. The user is stored as
 * a serialized string under "user", the server under "server", and the numeric user id under
 * "userid", with Integer.MIN_VALUE meaning no id is stored yet. updateUserId fills that id from a
 * remote lookup when the user's name and mail are known.
 */
package de.cyrirex.medstar;

import android.app.Application;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import de.cyrirex.medstar.domains.ContactObject;
import de.cyrirex.medstar.domains.DocumentObject;
import de.cyrirex.medstar.domains.FeedObject;
import de.cyrirex.medstar.domains.FileObject;
import de.cyrirex.medstar.domains.FolderObject;
import de.cyrirex.medstar.domains.USState;
import de.cyrirex.medstar.domains.User;
import de.cyrirex.medstar.enums.DocumentState;
import de.cyrirex.medstar.network.HTTPPostHandler;
import de.cyrirex.medstar.network.MAMessagesAPIClient;
import de.cyrirex.medstar.network.MAMessagesAPIClientUserResponseHandler;
import de.cyrirex.medstar.utils.AssetsHelper;
import de.cyrirex.medstar.utils.CoreHelper;
import de.cyrirex.medstar.utils.DocumentsHelper;
import de.cyrirex.medstar.utils.ViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class MedStar extends Application {
	private static final String TAG = "MedStar";
	private ArrayList<FeedObject> feeds = new ArrayList<FeedObject>();
	private ArrayList<USState> states = null;
	private Location userLocation = null;
	private User user = new User();
	private ArrayList<ContactObject> activeContacts = new ArrayList<ContactObject>();
	private ArrayList<DocumentObject> documents = new ArrayList<DocumentObject>();
	public FeedObject activeFeed;
	public boolean updateFlag = true;
	/**
	 * The dispatch fields below start with these defaults and are overwritten by the splash
	 * screen's background thread once the dispatch XML is parsed.
	 */
	public String dispatch = "";
	public String dispatchMobile = "";
	public String dispatchEmail = "";
	public boolean useDispatchSMS = true;
	public boolean useDispatchEmail = true;
	public boolean useDispatchMessenger = false;
	private static MedStar singleton;
	private String udid;
	/**
	 * serverURL is restored from preferences at startup and replaced by saveServer; feedsUrl and
	 * docsUrl stay null until the splash screen's getServer builds them.
	 */
	public String serverURL = null;
	public String feedsUrl = null;
	public String docsUrl = null;
	public ContactObject activeContact;
	private Date lastLoggedInTime = null;

	public static MedStar getInstance(){
        return singleton;
    }

	@Override  
	public final void onCreate() {
	    super.onCreate();

	    // Preferences are read first so serverURL and the stored user are in place before any
	    // helper is given this application.
	    handlePreferences();
	    udid = CoreHelper.getUDID(this);
	    ViewHelper.ctx = getBaseContext();
	    HTTPPostHandler.ctx = this;
	    AssetsHelper.setState(MedStar.this);
	    DocumentsHelper.setState(MedStar.this);
	    // Assigned last, so getInstance() returns null until every setup step above has run.
	    singleton = MedStar.this;
	}

	public String getUDID() {
		return udid;
	}

	/**
	 * Restores serverURL only if a "server" key exists; if no user is stored, the fresh default
	 * User is written so the "user" key exists from then on.
	 */
	private void handlePreferences(){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		if (settings.contains("server")) {
			serverURL =	settings.getString("server", null);
		}
		
		
		if(settings.contains("user")){
			user.deserialize(settings.getString("user", null));
		}else{
			SharedPreferences.Editor ed = settings.edit();
			ed.putString("user", user.serialize());
			ed.commit();
		}
	}

	public ArrayList<FeedObject> getFeeds() {
		return feeds;
	}

	public void setFeeds(ArrayList<FeedObject> feeds) {
		this.feeds = feeds;
	}

	public Location getUserLocation() {
		return userLocation;
	}

	public void setUserLocation(Location userLocation) {
		this.userLocation = userLocation;
	}

	public ArrayList<USState> getStates() {
		return states;
	}

	public void setStates(ArrayList<USState> states) {
		this.states = states;
	}

	public User getCurrentUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public ArrayList<DocumentObject> getDocuments() {
		return documents;
	}

	public void setDocuments(ArrayList<DocumentObject> documents) {
		this.documents = documents;
	}

	public void setLoggedInTime(Date d){
		this.lastLoggedInTime = d;
	}

	public Date getLastLoggedInTime(){
		return this.lastLoggedInTime;
	}

	public ArrayList<ContactObject> getActiveContacts() {
		return activeContacts;
	}

	public void setActiveContacts(ArrayList<ContactObject> activeContacts) {
		this.activeContacts = activeContacts;
	}

	/**
	 * Overwrites the "user" key with the in-memory user; commit() writes synchronously.
	 */
	public void saveUser() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor ed = settings.edit();
		ed.putString("user", user.serialize());
		ed.commit();
	}
	
	public void saveUserID(int userID){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor ed = settings.edit();
		ed.putInt("userid",userID);
		ed.commit();
	}

	/**
	 * Returns Integer.MIN_VALUE when no id was ever saved, which updateUserId treats as "no id
	 * yet".
	 */
	public int getUserID(){
		return PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getInt("userid", Integer.MIN_VALUE);
	}

	/**
	 * Updates the field and the stored preference together, so the next start's handlePreferences
	 * restores the same value.
	 */
	public void saveServer(String link) {
		serverURL = link;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor ed = settings.edit();
		ed.putString("server", link);
		ed.commit();
	}

	/**
	 * Keeps documents whose parent equals id and whose type equals type, both compared ignoring
	 * case, then sorts that subset; an empty list yields an empty result.
	 */
	public ArrayList<DocumentObject> findChilds(String id, String type) {
		ArrayList<DocumentObject> res = new ArrayList<DocumentObject>();
		
		for (DocumentObject mo : documents) {
			if(mo.getParent().equalsIgnoreCase(id) && type.equalsIgnoreCase(mo.getType())){
				res.add(mo);
			}
		}
		// Two folders or two files compare by name; a folder against a file returns 1, so folders
		// sort after files; any other pairing returns -1. For example [FolderA, FileB] comes out
		// as [FileB, FolderA].
		Collections.sort(res, new Comparator<DocumentObject>() {

			@Override
			public int compare(DocumentObject o1, DocumentObject o2) {
				int res = -1;
				if(o1 instanceof FolderObject && o2 instanceof FileObject){
					res = 1;
				}else if(o1 instanceof FolderObject && o2 instanceof FolderObject) {
					res = o1.getName().compareTo(o2.getName());
				}else if(o1 instanceof FileObject && o2 instanceof FileObject) {
					res = o1.getName().compareTo(o2.getName());
				}else if(o1 instanceof FolderObject && o2 instanceof FileObject) {
					res = 1;
				}
				return res;
			}
		});
		
		return res;
	}

	/**
	 * Returns true at the first FileObject that is NeedUpdate or NotExist; other document types
	 * are ignored, and an empty list gives false.
	 */
	public boolean isUpdateNeed() {
		for (DocumentObject o : documents) {
			if(o instanceof FileObject){
				if(o.getState()==DocumentState.NeedUpdate || o.getState()==DocumentState.NotExist){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Runs only when no id is stored and first name, last name and mail are all non-empty; a
	 * failure stores nothing, so a later call tries again.
	 */
	public void updateUserId(){
		if (getUserID() == Integer.MIN_VALUE) {
			if(user.getFirstname()!=null && !user.getFirstname().equals("") && user.getLastname()!=null && !user.getLastname().equals("") && user.getMail()!=null && !user.getMail().equals("")){
				//no id, get user id
				MAMessagesAPIClient.getUser(user.getFirstname(), user.getLastname(), user.getMail(), new MAMessagesAPIClientUserResponseHandler() {
					
					@Override
					public void gotUser(int userID) {
						MedStar.getInstance().saveUserID(userID);
					}
					
					@Override
					public void failure() {
					}
				});
			}
		}
	}
}
