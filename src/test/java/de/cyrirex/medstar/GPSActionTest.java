/*
 * Robolectric tests drive the GPS screen with simulated location fixes and a shadowed geocoder,
 * then check the coordinates, address, map camera and marker it shows and the SMS, mail or
 * messenger screens its buttons start. DeviceGeocoder replaces Geocoder.getFromLocation for every
 * test in the class and returns one shared static list, which device() empties before each test,
 * so a test that adds no address gets the address-not-found text. fix() builds locations on a
 * rising elapsed-realtime clock, and located() starts the screen and waits until a fix has been
 * turned into text. Sending depends on the current user's state and role, which grant() sets
 * through the LaunchTest helpers.
 */
package de.cyrirex.medstar;

import static de.cyrirex.medstar.LaunchTest.dialogShows;
import static de.cyrirex.medstar.LaunchTest.ms;
import static de.cyrirex.medstar.LaunchTest.screenOf;
import static de.cyrirex.medstar.LaunchTest.signIn;
import static de.cyrirex.medstar.LaunchTest.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.cyrirex.medstar.enums.UserRoles;
import de.cyrirex.medstar.enums.UserState;
import de.cyrirex.medstar.ui.GPSActionActivity;
import de.cyrirex.medstar.ui.MAMessageActivity;
import de.cyrirex.medstar.utils.ConvertHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.Host;

/** The GPS screen: position, address, map and sending. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GPSActionTest.DeviceGeocoder.class)
public class GPSActionTest {

	/** The device's geocoder, knowing the addresses a test gives it. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		/**
		 * Static, because the screen creates its own Geocoder and the test cannot reach that
		 * shadow instance. device() must clear it, or addresses from one test leak into the next.
		 */
		static final List<Address> addresses = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Latitude, longitude and maxResults are ignored, so every lookup in a test gets the
			// same list, and an empty list when the test added nothing.
			return addresses;
		}
	}

	private LocationManager locationManager;

	@Before
	public void device() {
		DeviceGeocoder.addresses.clear();
		// The Robolectric location manager is the one the screen asks, so fixes and provider
		// switches made through its shadow reach the screen.
		locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// GPS and network providers start switched on. The test that needs them off switches them
		// off again itself.
		LaunchTest.setLocation(true);
	}

	/**
	 * Never reset, so the count keeps rising across tests in the same JVM, and fixes from
	 * different tests never share a timestamp.
	 */
	static long fixes;

	static Location fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		// The nth fix gets n seconds of elapsed realtime (first 1e9 ns, second 2e9 ns), so each
		// fix is later than the one before it.
		location.setElapsedRealtimeNanos(++fixes * 1000000000L);
		return location;
	}

	static String text(GPSActionActivity gps, int id) {
		return ((TextView) gps.findViewById(id)).getText().toString();
	}

	static GoogleMap map(GPSActionActivity gps) {
		// Camera and zoom assertions read this GoogleMap from the fragment with id map_view, the
		// same map the screen moves.
		return ((MapFragment) gps.getFragmentManager().findFragmentById(R.id.map_view)).getMap();
	}

	/** The screen after a fix whose address lookup has ended. */
	GPSActionActivity located(Location location) {
		GPSActionActivity gps = start(GPSActionActivity.class);
		shadowOf(locationManager).simulateLocation(location);
		// Host.waitFor polls for up to 10000 ms. The location text begins with "Latitude" only
		// after a fix has been handled, and the assertion fails if that never happens.
		assertTrue(Host.waitFor(10000, () -> text(gps, R.id.tvLocation).startsWith("Latitude")));
		return gps;
	}

	static void grant(UserRoles role) {
		// signIn stores Grace as the current user, and the returned user is marked granted before
		// the role is set.
		signIn("Grace", "Granted", LaunchTest.GRACE).setState(UserState.UserStateGranted);
		// The role is read from the current user when a button is pressed, so it must be set
		// before any click.
		ms().getCurrentUser().setRole(role);
	}

	@Test
	public void aFixShowsAddressCoordinatesAndMapAndSendsBySmsAndMail() {
		Address address = new Address(Locale.US);
		address.setAddressLine(0, "22 S Greene St");
		address.setAddressLine(1, "Baltimore, MD 21201");
		DeviceGeocoder.addresses.add(address);
		grant(UserRoles.All);
		Location location = fix(39.2889, -76.625);
		GPSActionActivity gps = located(location);
		// The two geocoder address lines are joined with ", " into one text.
		assertEquals("22 S Greene St, Baltimore, MD 21201", text(gps, R.id.tvAddress));
		// Degrees plus decimal minutes: 0.2889 × 60 = 17.334 and 0.625 × 60 = 37.500. The minus
		// sign stays on the degrees of the western longitude.
		assertEquals("Latitude: 39\u00b0 17.334\u2032 Longitude: -76\u00b0 37.500\u2032", text(gps, R.id.tvLocation));
		assertEquals(39.2889, map(gps).getCameraPosition().target.latitude, 1e-9);
		// The first fix sets zoom 15. The second test shows that later fixes keep whatever zoom
		// the map already has.
		assertEquals(15, map(gps).getCameraPosition().zoom, 0);
		// currentPosition is private, so the marker is read by reflection. It sits at the fix, not
		// at the geocoded address.
		Marker marker = ReflectionHelpers.getField(gps, "currentPosition");
		assertEquals(-76.625, marker.getPosition().longitude, 1e-9);

		assertTrue(((ImageButton) gps.findViewById(R.id.smsBtn)).getDrawable() instanceof BitmapDrawable);
		assertTrue(((ImageButton) gps.findViewById(R.id.mailBtn)).getDrawable() instanceof BitmapDrawable);
		// With role All and a granted state, pressing SMS starts an intent straight away instead
		// of showing a dialog or toast.
		gps.findViewById(R.id.smsBtn).performClick();
		Intent sms = shadowOf(gps).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		// The recipient comes from the smsNumber resource, and the body comes from
		// ConvertHelper.smsBody with the geocoded address.
		assertEquals(gps.getString(R.string.smsNumber), sms.getStringExtra("address"));
		assertEquals(ConvertHelper.smsBody(location, "22 S Greene St, Baltimore, MD 21201"), sms.getStringExtra("sms_body"));

		gps.findViewById(R.id.mailBtn).performClick();
		// The started intent carries the mail intent in EXTRA_INTENT, so the test unwraps it
		// before reading subject, text and recipients.
		Intent mail = shadowOf(gps).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(gps.getString(R.string.heloSubject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// Both sides are compared as strings because the body is read back as a CharSequence
		// extra.
		assertEquals(ConvertHelper.mailBody(location, "22 S Greene St, Baltimore, MD 21201").toString(), mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
		assertArrayEquals(new String[] { gps.getString(R.string.ecgMail) }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void laterFixesKeepTheZoomAndNoFixOrNoAddressShowTheNotFoundTexts() {
		// Switching GPS, network and passive providers off leaves the screen no provider at all.
		LaunchTest.setLocation(false);
		shadowOf(locationManager).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
		GPSActionActivity off = start(GPSActionActivity.class);
		// With no provider, the location text shows locationNotFoundText right after start.
		assertEquals(off.getString(R.string.locationNotFoundText), text(off, R.id.tvLocation));
		LaunchTest.setLocation(true);
		GPSActionActivity gps = start(GPSActionActivity.class);
		// With providers on but no fix yet, the same not-found text shows.
		assertEquals(gps.getString(R.string.locationNotFoundText), text(gps, R.id.tvLocation));
		shadowOf(locationManager).simulateLocation(fix(39.2889, -76.625));
		assertTrue(Host.waitFor(10000, () -> text(gps, R.id.tvLocation).startsWith("Latitude")));
		// The geocoder list is empty in this test, so a fix shows coordinates but
		// addressNotFoundText for the address.
		assertEquals(gps.getString(R.string.addressNotFoundText), text(gps, R.id.tvAddress));

		// Zoom 11 is set by hand, so a later fix that left zoom at 15 would fail the check below.
		map(gps).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 11));
		shadowOf(locationManager).simulateLocation(fix(38.9, -77.03));
		// Exact double comparison works because the camera target is set from the fix's own
		// latitude, 38.9.
		assertTrue(Host.waitFor(10000, () -> map(gps).getCameraPosition().target.latitude == 38.9));
		// The second fix moves the camera target but keeps zoom 11 instead of resetting it to 15.
		assertEquals(11, map(gps).getCameraPosition().zoom, 0);
		Marker marker = ReflectionHelpers.getField(gps, "currentPosition");
		assertEquals(38.9, marker.getPosition().latitude, 1e-9);

		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// The condition is always false, so this is a fixed 500 ms wait for the provider change to
		// be handled, and its result is ignored.
		Host.waitFor(500, () -> false);
		// Once the GPS provider is disabled after a fix, both the location and address texts go
		// back to their not-found strings.
		assertEquals(gps.getString(R.string.locationNotFoundText), text(gps, R.id.tvLocation));
		assertEquals(gps.getString(R.string.addressNotFoundText), text(gps, R.id.tvAddress));
	}

	@Test
	public void sendingIsGatedByTheUsersStateAndRole() {
		// No grant() call here, so the current user is not granted, and pressing SMS asks the user
		// to register in a dialog.
		GPSActionActivity gps = located(fix(39.2889, -76.625));
		gps.findViewById(R.id.smsBtn).performClick();
		assertTrue(dialogShows(gps.getString(R.string.registerGPSMessage)));

		ms().getCurrentUser().setState(UserState.UserStatePending);
		gps.findViewById(R.id.mailBtn).performClick();
		// A pending user gets a toast instead of a mail intent.
		assertEquals(gps.getString(R.string.pendingMessage), ShadowToast.getTextOfLatestToast());
		ms().getCurrentUser().setState(UserState.UserStateBlocked);
		gps.findViewById(R.id.smsBtn).performClick();
		assertEquals(gps.getString(R.string.blockedMessage), ShadowToast.getTextOfLatestToast());
		// A granted user whose role is Protocols may not send and is told so by
		// accessGrantedNoRole.
		grant(UserRoles.Protocols);
		gps.findViewById(R.id.mailBtn).performClick();
		assertEquals(gps.getString(R.string.accessGrantedNoRole), ShadowToast.getTextOfLatestToast());
		// None of the four clicks above started an activity.
		assertNull(shadowOf(gps).getNextStartedActivity());
	}

	@Test
	public void theDispatchSwitchesPickTheButtonsAndTheMessenger() {
		grant(UserRoles.Call);
		// With dispatch mail off, the mail button is hidden. With the messenger switch on, the SMS
		// button opens the messenger instead of SMS.
		ms().useDispatchEmail = false;
		ms().useDispatchMessenger = true;
		Location location = fix(39.2889, -76.625);
		GPSActionActivity gps = located(location);
		assertEquals(View.GONE, gps.findViewById(R.id.mailBtn).getVisibility());
		assertEquals(View.VISIBLE, gps.findViewById(R.id.smsBtn).getVisibility());
		gps.findViewById(R.id.smsBtn).performClick();
		Intent message = shadowOf(gps).getNextStartedActivity();
		assertEquals(MAMessageActivity.class.getName(), screenOf(message));
		// The messenger screen gets the SMS text as its MESSAGE extra. The address part is empty
		// because no geocoder address was added.
		assertEquals(ConvertHelper.smsBody(location, ""), message.getStringExtra("MESSAGE"));
	}

	@Test
	public void coordinatesReadInDegreesAndMinutes() {
		Location location = fix(38.885383, -76.6122);
		// 0.885383 × 60 = 53.12298, shown as 53.123, and 0.6122 × 60 = 36.732. The screen text
		// uses degree and prime signs.
		assertEquals("Latitude: 38\u00b0 53.123\u2032 Longitude: -76\u00b0 36.732\u2032", ConvertHelper.strCoord(location, false));
		// The SMS text leaves out the degree and prime signs and appends the address after
		// "Address: ".
		assertEquals("GPS coordinates: Latitude: 38 53.123, Longitude: -76 36.732, Address: Main St", ConvertHelper.smsBody(location, "Main St"));
		assertTrue(ConvertHelper.mailBody(location, "Main St").toString().contains("Latitude: 38\u00b0 53.123\u2032"));
		location = fix(-0.4512, -29.8731);
		// -0.4512 keeps its sign as "-0°", so a latitude just south of the equator is not shown as
		// north. 0.4512 × 60 = 27.072.
		assertEquals("Latitude: -0\u00b0 27.072\u2032 Longitude: -29\u00b0 52.386\u2032", ConvertHelper.strCoord(location, false));
		// An empty address still ends the SMS text with "Address: ".
		assertEquals("GPS coordinates: Latitude: -0 27.072, Longitude: -29 52.386, Address: ", ConvertHelper.smsBody(location, ""));
	}
}
