/*
 * Each test starts the app with the BuilderServer's data and opens a screen, either by tapping its
 * home button or by building the activity with a hand-made intent. It then checks what the screen
 * shows, the intents it starts and the alerts it raises. The helpers work on Robolectric's
 * records: started intents are taken one at a time in order, and alert presses only take effect
 * once the main looper has run.
 */
package com.WelteDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Website, contact, form and maps, each from a tap on its home button. */
public class ContentTest extends AppTest {

	/** Taps home button INDEX and builds the screen it starts. */
	static <T extends Activity> T tap(int index, Class<T> screen) throws Exception {
		// Home buttons are in the stored order: 0 website, 1 contact, 2 form, 3 maps, as the tests
		// below use them.
		final RootActivity root = startApp();
		homeButtons(root).getChildAt(index).performClick();
		// peek waits without consuming, so the following get takes the same intent off the queue.
		waitFor(() -> shadowOf(root).peekNextStartedActivity() != null);
		Intent intent = shadowOf(root).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static Intent next(Activity activity) {
		// Each call removes the intent it returns, so a second call gives the next one, or null
		// when none is left.
		return shadowOf(activity).getNextStartedActivity();
	}

	static CharSequence alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}

	/** Presses a button of the latest alert; the dialog hands the press on through the main looper. */
	static void answer(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void telephony(boolean on) {
		// Changes the feature on the shared PackageManager, so it holds for every activity built
		// later in the same test.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, on);
	}

	static Location at(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	@Test
	public void websiteOpensTheStoredUrlInTheBrowser() throws Exception {
		// Creating the screen already starts a browser intent for the stored page, which is taken
		// first.
		WebViewActivity web = tap(0, WebViewActivity.class);
		String url = "http://www.builder.example/files/page.html";
		Intent browser = next(web);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(url, browser.getDataString());
		WebView view = (WebView) web.findViewById(R.id.webview);
		assertTrue(web.onOptionsItemSelected(new RoboMenuItem(R.id.item_Home)));
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
		// The view is made to report a history before Back is pressed; the count then shows
		// exactly one goBack call.
		shadowOf(view).setCanGoBack(true);
		assertTrue(web.onOptionsItemSelected(new RoboMenuItem(R.id.item_Back)));
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		// The Chrome item starts a second browser intent for the same page.
		assertTrue(web.onOptionsItemSelected(new RoboMenuItem(R.id.item_Chrome)));
		assertEquals(url, next(web).getDataString());
	}

	@Test
	public void contactShowsTheAddressAndItsButtonsWork() throws Exception {
		// Telephony is turned on before the screen is built, since the call button depends on it,
		// as the next test shows.
		telephony(true);
		ContactActivity contact = tap(1, ContactActivity.class);
		assertEquals("100 Main St Suite 200", ((TextView) contact.findViewById(R.id.textAddress1)).getText().toString());
		assertEquals("Austin TX 78701", ((TextView) contact.findViewById(R.id.textAddress2)).getText().toString());

		contact.findViewById(R.id.btnCall).performClick();
		Intent call = next(contact);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5125550100", call.getDataString());

		contact.findViewById(R.id.btnEmail).performClick();
		// The mail goes through a chooser, so the mail intent itself sits in the chooser's
		// EXTRA_INTENT.
		Intent mail = next(contact).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("info@builder.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		contact.findViewById(R.id.btnLocate).performClick();
		Intent map = next(contact);
		assertEquals(MapviewActivity.class.getName(), map.getComponent().getClassName());
		// The coordinates travel as string extras.
		assertEquals("30.267153", map.getStringExtra("lat"));
		assertEquals("-97.743061", map.getStringExtra("lng"));

		contact.findViewById(R.id.btnHours).performClick();
		MessageActivity hours = Robolectric.buildActivity(MessageActivity.class, next(contact)).setup().get();
		assertEquals("Mon-Fri 9am-5pm", ((TextView) hours.findViewById(R.id.textMessage)).getText().toString());

		assertTrue(contact.onOptionsItemSelected(new RoboMenuItem(R.id.item_contact)));
		// Saving the contact records four content provider operations and then shows a confirming
		// alert.
		assertEquals(4, shadowOf(contact.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).size());
		assertEquals(contact.getString(R.string.save_contact), alert());
	}

	@Test
	public void contactHidesTheButtonsWithoutData() throws Exception {
		// The app is started first so the database exists before rows are added for buttons 998
		// and 999.
		startApp();
		telephony(true);
		swebappsDbHelper db = new swebappsDbHelper();
		db.OpenDataBase();
		// Button 999 has every field before the address empty; button 998 adds only a phone
		// number.
		db.createRowContact(999, "", "", "", "", "", "1 Side St", "", "Austin", "TX", "78701", "Side");
		db.createRowContact(998, "5125550100", "", "", "", "", "1 Side St", "", "Austin", "TX", "78701", "Side");
		db.CloseDatabase();
		Intent intent = new Intent().putExtra("id_button", "999").putExtra("button_name", "Side");
		ContactActivity contact = Robolectric.buildActivity(ContactActivity.class, intent).setup().get();
		for (int id : new int[] { R.id.btnCall, R.id.btnEmail, R.id.btnLocate, R.id.btnHours })
			assertEquals(View.GONE, contact.findViewById(id).getVisibility());
		// a phone number without telephony hides the call button too
		telephony(false);
		contact = Robolectric.buildActivity(ContactActivity.class, new Intent().putExtra("id_button", "998")).setup().get();
		assertEquals(View.GONE, contact.findViewById(R.id.btnCall).getVisibility());
	}

	/**
	 * Types the name and email and sends through the menu, leaving the message field as it is.
	 */
	static void fill(Activity form, String name, String email) {
		((EditText) form.findViewById(R.id.editname)).setText(name);
		((EditText) form.findViewById(R.id.editemail)).setText(email);
		form.onOptionsItemSelected(new RoboMenuItem(R.id.item_send));
	}

	@Test
	public void formSendsTheMailAfterTheConfirm() throws Exception {
		FormBasicActivity form = tap(2, FormBasicActivity.class);
		assertTrue(((TextView) form.findViewById(R.id.textsubject)).getText().toString().endsWith(" Contact request"));
		((EditText) form.findViewById(R.id.editmessage)).setText("Hello");
		fill(form, "Ann", "ann@example.com");
		// The first positive press confirms sending; the mail then reaches the server's outbox.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(form.getString(R.string.form_send_ok), alert());
		assertEquals(1, server.outbox().size());
		assertEquals("sales@builder.example", server.outbox().get(0).get("to"));
		assertEquals("Hello", server.outbox().get(0).get("message"));
		// Pressing OK on the success alert empties the form.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("", ((EditText) form.findViewById(R.id.editname)).getText().toString());
	}

	@Test
	public void formChecksItsFieldsAndReportsAServerError() throws Exception {
		startApp();
		// a form whose button has no stored recipient
		FormBasicActivity form = Robolectric.buildActivity(FormBasicActivity.class, new Intent().putExtra("id_button", "999")).setup().get();
		// Each check shows its alert without sending: an empty name or an empty email gives one
		// message, and a malformed address gives another.
		fill(form, "", "ann@example.com");
		assertEquals(form.getString(R.string.form_withourdata), alert());
		fill(form, "Ann", "");
		assertEquals(form.getString(R.string.form_withourdata), alert());
		fill(form, "Ann", "ann@example");
		assertEquals(form.getString(R.string.email_incorrect_format), alert());
		fill(form, "Ann", "ann@example.com");
		answer(AlertDialog.BUTTON_POSITIVE);
		// With no recipient stored, the confirmed send fails and nothing reaches the outbox.
		assertEquals(form.getString(R.string.form_send_error), alert());
		assertEquals(0, server.outbox().size());
		form.onOptionsItemSelected(new RoboMenuItem(R.id.item_reset));
		assertEquals("", ((EditText) form.findViewById(R.id.editemail)).getText().toString());
	}

	@Test
	public void mapsShowTheContactsAndFollowTheLocation() throws Exception {
		MapviewMultipleActivity maps = tap(3, MapviewMultipleActivity.class);
		MapView view = (MapView) maps.findViewById(R.id.mapview);
		MapviewItemizedOverlay pins = (MapviewItemizedOverlay) view.getOverlays().get(0);
		// Two contacts give two pins; latitudes are in millionths of a degree, so 30.285 becomes
		// 30285000.
		assertEquals(2, pins.size());
		assertEquals("Store", pins.getItem(1).getTitle());
		assertEquals(30285000, pins.getItem(1).getPoint().getLatitudeE6());

		LocationManager lm = maps.getSystemService(LocationManager.class);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(30.2, -97.7));
		// Accepting the location prompt with a last known fix adds a second overlay for the user's
		// position.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, view.getOverlays().size());
		shadowOf(lm).simulateLocation(at(30.29, -97.75));
		// A new fix moves the existing position pin: the wait ends at latitude 30.29, and the
		// overlay count stays two.
		waitFor(() -> ((MapviewItemizedOverlay) view.getOverlays().get(1)).getItem(0).getPoint().getLatitudeE6() == 30290000);
		assertEquals(2, view.getOverlays().size());

		pins.onTap(1);
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) info.findViewById(R.id.text)).getText().toString().startsWith("2000 Lamar Blvd"));
		info.findViewById(R.id.btnGetdirections).performClick();
		Intent route = next(maps);
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		// Directions start from the latest fix and end at the tapped pin: saddr is 30.29,-97.75
		// and daddr is 30.285,-97.7505.
		assertTrue(route.getDataString(), route.getDataString().contains("saddr=30.29,-97.75&daddr=30.285,-97.7505"));

		// the "my location" pin has neither button
		((MapviewItemizedOverlay) view.getOverlays().get(1)).onTap(0);
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btnGetdirections).getVisibility());

		pins.onTap(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnEmail).performClick();
		// The email button opens SocialShareChooser, recognised by its dialog title.
		assertEquals(maps.getString(R.string.socialsharechooser_share), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void contactMapPinIsTappedOnTheMap() throws Exception {
		ContactActivity contact = tap(1, ContactActivity.class);
		contact.findViewById(R.id.btnLocate).performClick();
		MapviewActivity map = Robolectric.buildActivity(MapviewActivity.class, next(contact)).setup().get();
		// no location: directions only tell so
		answer(AlertDialog.BUTTON_NEGATIVE);
		MapView view = (MapView) map.findViewById(R.id.mapview);
		// Declining leaves only the contact's own pin.
		assertEquals(1, view.getOverlays().size());
		// the pin's tip is at the centre; touch just above it
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f - 5;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point and time make a tap on the map.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("100 Main St Suite 200 Austin TX 78701", ((TextView) info.findViewById(R.id.text)).getText().toString());
		info.findViewById(R.id.btnGetdirections).performClick();
		assertEquals(map.getString(R.string.nolocation), alert());
		assertEquals(null, next(map));
	}

	@Test
	public void mapsTakeAnyDecimalsWorkWithoutContactsAndStopListeningWhenClosed() throws Exception {
		startApp();
		LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		Intent contact = new Intent(RuntimeEnvironment.getApplication(), MapviewActivity.class).putExtra("lat", "30.2672").putExtra("lng", "-97.7431");
		ActivityController<MapviewActivity> map = Robolectric.buildActivity(MapviewActivity.class, contact).setup();
		MapviewItemizedOverlay pin = (MapviewItemizedOverlay) ((MapView) map.get().findViewById(R.id.mapview)).getOverlays().get(0);
		// Four decimals are kept: 30.2672 times a million is 30267200, and the negative longitude
		// stays negative.
		assertEquals(30267200, pin.getItem(0).getPoint().getLatitudeE6());
		assertEquals(-97743100, pin.getItem(0).getPoint().getLongitudeE6());
		answer(AlertDialog.BUTTON_POSITIVE);
		// Accepting the prompt registers exactly one location listener, and destroying the screen
		// removes it.
		assertEquals(1, shadowOf(lm).getRequestLocationUpdateListeners().size());
		map.pause().stop().destroy();
		assertTrue(shadowOf(lm).getRequestLocationUpdateListeners().isEmpty());

		// a maps button without contacts
		Intent none = new Intent(RuntimeEnvironment.getApplication(), MapviewMultipleActivity.class).putExtra("id_button", "998");
		// Even without contacts, accepting the prompt and then closing the screen leaves no
		// listener behind.
		ActivityController<MapviewMultipleActivity> empty = Robolectric.buildActivity(MapviewMultipleActivity.class, none).setup();
		answer(AlertDialog.BUTTON_POSITIVE);
		empty.pause().stop().destroy();
		assertTrue(shadowOf(lm).getRequestLocationUpdateListeners().isEmpty());
		// with a last known fix, the next fix replaces its pin
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(30.2, -97.7));
		MapviewMultipleActivity maps = Robolectric.buildActivity(MapviewMultipleActivity.class, none).setup().get();
		answer(AlertDialog.BUTTON_POSITIVE);
		shadowOf(lm).simulateLocation(at(30.29, -97.75));
		List<Overlay> overlays = ((MapView) maps.findViewById(R.id.mapview)).getOverlays();
		// Without contacts the position pin is the only overlay, so the new fix must replace it at
		// index 0 rather than add one.
		waitFor(() -> ((MapviewItemizedOverlay) overlays.get(0)).getItem(0).getPoint().getLatitudeE6() == 30290000);
		assertEquals(1, overlays.size());
	}
}
