/*
 * Checks how RootActivity starts, against the stub server and the app's saved files and database.
 * It covers fetching and saving the app XML, building the home buttons, the offline and
 * broken-file alerts, the first-run sign-up dialog, the app-id picker, and what a button tap
 * fetches and stores. Between starts, helpers change the environment: offline clears the reported
 * network and returns the old one so it can be put back. saveAppXml overwrites the saved file that
 * an offline start reads, and openDb opens the database for direct reads, which tests close
 * afterwards. parse and store feed XML straight into the SAX handlers and into a button's DOM
 * overload, without a tap.
 */
package com.WelteDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/** The app's start, the sign-up dialog, the app-id picker and a button tap. */
public class StartTest extends AppTest {
	@Test
	public void startShowsTheAppsButtons() throws Exception {
		RootActivity root = startApp();
		// app_name is a static field of RootActivity, set while the app loads.
		assertEquals("Sample App", RootActivity.app_name);
		LinearLayout buttons = homeButtons(root);
		assertEquals(17, buttons.getChildCount());
		assertEquals("101", ((SwebButton) buttons.getChildAt(0)).getButtonId());
		// The root background is the stored bkgcolor, 336699, drawn with full alpha.
		assertEquals(0xFF336699, ((ColorDrawable) root.findViewById(R.id.RootLayout).getBackground()).getColor());
		// The fetched app XML is saved under the app id, and later starts fall back to that file.
		assertTrue(new File(root.getFilesDir(), "0000000.xml").length() > 0);
		swebappsDbHelper db = openDb();
		assertEquals("336699", db.fetchRowApp("code", "0000000").bkgcolor);
		assertEquals("Random", db.fetchRowButton("code", "117").name);
		db.close();
		assertEquals(1, server.records("recorddownload").size());
		assertEquals("0000000", server.records("recorddownload").get(0).get("appid"));
		// the second start shows the app again and records no second download
		assertEquals(17, homeButtons(startApp()).getChildCount());
		assertEquals(1, server.records("recorddownload").size());
	}

	@Test
	public void noConnectionAndNoSavedAppGivesTheWithoutNetAlert() throws Exception {
		// With no network and no saved app file there is nothing to show, so only the alert
		// appears and no download is recorded.
		offline();
		startApp();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.without_net),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(server.records("recorddownload").isEmpty());
	}

	@Test
	public void aBrokenSavedAppGivesTheErrorAlertAndCloses() throws Exception {
		offline();
		// The truncated XML makes the saved file unparsable on an offline start.
		saveAppXml("<app id=\"0000000\"><name>Broken");
		RootActivity root = startApp();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_alert_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The activity stays open until the alert's positive button is pressed; idling then runs
		// whatever the click posted before the finish is checked.
		assertFalse(root.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(root.isFinishing());
	}

	@Test
	public void signUpSendsEmailAndPhoneOnlyWhenOneIsGiven() throws Exception {
		startApp();
		Dialog signup = ShadowDialog.getLatestDialog();
		assertTrue(signup.isShowing());
		// With both fields empty, Send records nothing and leaves the dialog open.
		signup.findViewById(R.id.btnSend).performClick();
		assertTrue(server.records("recordclient").isEmpty());
		assertTrue(signup.isShowing());
		((EditText) signup.findViewById(R.id.editEmail)).setText("ann@example.com");
		((EditText) signup.findViewById(R.id.editPhone)).setText("5125550199");
		signup.findViewById(R.id.btnSend).performClick();
		Map<String, String> client = server.records("recordclient").get(0);
		assertEquals("0000000", client.get("appid"));
		assertEquals("ann@example.com", client.get("email"));
		assertEquals("5125550199", client.get("phone"));
		assertFalse(signup.isShowing());
		// only the first run asks
		startApp();
		// Passes only if the latest dialog has no email field, which shows the sign-up dialog was
		// not shown again.
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.editEmail));
	}

	@Test
	public void pickedAppIdIsReturnedAndOpened() throws Exception {
		// The connection is dropped while the picker runs, and the old network is kept so it can
		// be restored before the result is handled.
		NetworkInfo online = offline();
		RootActivity root = startApp();
		Activity picker = Robolectric.buildActivity(SuperActivity.class).setup().get();
		// Submitting the picker sets RESULT_OK with appid 6139485 and finishes it.
		picker.findViewById(R.id.btnSubmit).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("6139485", shadowOf(picker).getResultIntent().getStringExtra("appid"));
		assertTrue(picker.isFinishing());
		shadowOf(connectivity()).setActiveNetworkInfo(online);
		ViewGroup layout = (ViewGroup) root.findViewById(R.id.RootLayout);
		// Loading the picked app runs in the background and adds children to the root layout when
		// it is done, so the count before the call is the baseline to wait past.
		int before = layout.getChildCount();
		root.onActivityResult(RootActivity.PICK_APPID_REQUEST, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		waitFor(() -> layout.getChildCount() > before);
		assertEquals("Picked App", RootActivity.app_name);
		assertEquals("201", ((SwebButton) homeButtons(root).getChildAt(0)).getButtonId());
		assertTrue(new File(root.getFilesDir(), "6139485.xml").length() > 0);
	}

	@Test
	public void buttonTapFetchesStoresRecordsAndOpensItsScreen() throws Exception {
		RootActivity root = startApp();
		// Tapping index 4 opens button 105, the list screen, with the button's id, type, category,
		// name and colour as extras.
		Intent intent = tap(root, 4);
		assertEquals(MarketItemsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("105", intent.getStringExtra("id_button"));
		assertEquals("5", intent.getStringExtra("type"));
		assertEquals("0", intent.getStringExtra("catid"));
		assertEquals("List", intent.getStringExtra("button_name"));
		assertEquals("336699", intent.getStringExtra("color"));
		// The tap also records a click for the button's id.
		assertEquals("105", server.records("recordclick").get(0).get("btnid"));
		swebappsDbHelper db = openDb();
		swebappsDbHelper.RowItem item = db.fetchRowItem("itemid", "5001");
		db.close();
		assertEquals("Coffee mug", item.title);
		// the DOM overload names the images by item id, the list overload (run last, its rows stay) by file name
		assertTrue(new File(root.getFilesDir(), "img_5001.png").length() > 0);
		assertTrue(new File(root.getFilesDir(), "img_item1.png.png").length() > 0);
		// The event date is stored as month-day-year, reordered from the year-first form in the
		// feed.
		assertEquals("03-15-2012", item.dateevent);
	}

	@Test
	public void updateTimesDecideWhatIsStoredAndRefetched() throws Exception {
		RootActivity root = startApp();
		swebappsDbHelper db = openDb();
		// After the first start, button 105 is marked for update.
		assertEquals("1", db.fetchRowButton("code", "105").toupdate);
		db.close();
		// Tapping buttons 101 and 105 fetches their content; afterwards 101 stays at toupdate 0
		// while its update time is unchanged.
		tap(root, 0);
		tap(root, 4);
		// next start from the saved XML: the app is older, button 105 newer, 101 unchanged
		offline();
		// The stub server's app XML is read from the directory named by the stubs.data system
		// property and edited as text.
		String xml = new String(Files.readAllBytes(new File(System.getProperty("stubs.data"), "app/0000000.xml").toPath()), StandardCharsets.UTF_8);
		// Only the app's updated attribute, the colour and button 105's updated attribute change.
		// Each replacement has to match the stub file exactly to take effect.
		saveAppXml(xml.replace("version=\"1\" updated=\"2012-01-01 10:00:00\"", "version=\"1\" updated=\"2011-06-01 10:00:00\"")
				.replace("336699", "990000").replace("<button id=\"105\" updated=\"2012-01-01 10:00:00\"", "<button id=\"105\" updated=\"2012-02-01 10:00:00\""));
		startApp();
		db = openDb();
		// An older app timestamp keeps the stored row, so the colour stays 336699 although the
		// file now says 990000.
		assertEquals("336699", db.fetchRowApp("code", "0000000").bkgcolor);
		swebappsDbHelper.RowButton newer = db.fetchRowButton("code", "105");
		// A newer button timestamp marks 105 for refetch again and stores its new time.
		assertEquals("1", newer.toupdate);
		assertEquals("2012-02-01 10:00:00", newer.updated);
		assertEquals("0", db.fetchRowButton("code", "101").toupdate);
		db.close();
		// a newer app replaces the stored row
		saveAppXml(xml.replace("version=\"1\" updated=\"2012-01-01 10:00:00\"", "version=\"1\" updated=\"2012-02-01 10:00:00\"").replace("336699", "990000"));
		startApp();
		db = openDb();
		// With a newer app timestamp the stored row takes the file's colour.
		assertEquals("990000", db.fetchRowApp("code", "0000000").bkgcolor);
		db.close();
	}

	@Test
	public void parsersCollectTheFieldsTheButtonsStore() throws Exception {
		XmlItemParser items = parse(new XmlItemParser(), "<button id=\"1\" updated=\"2012-01-01 10:00:00\"><category id=\"3\" name=\"Beans\">"
				+ "<item catid=\"3\"><email>shop@x.example</email><subject>Order</subject><title>A</title><dateevent>2012-07-03</dateevent><price>12.00</price></item>"
				+ "<item catid=\"3\"><title>B</title><catid>4</catid><dateevent>soon</dateevent></item>"
				+ "<item catid=\"3\"><dateevent>later</dateevent></item></category></button>");
		assertEquals("2012-01-01 10:00:00", items.DateUpdate);
		assertEquals("Beans", items.arrayCategory.get(0).title);
		assertEquals("3", items.arrayCategory.get(0).catid);
		SwebItem a = items.arrayItem.get(0), b = items.arrayItem.get(1);
		// A year-first date is reordered to month-day-year; a date in any other form, like "soon",
		// is kept as given.
		assertEquals("07-03-2012", a.dateevent);
		assertEquals("12.00", a.price);
		assertEquals("3", a.catid);
		// An item's own catid element overrides the catid attribute it inherits from its category.
		assertEquals("4", b.catid);
		// Item b has no email element but shows a's value, because the handler keeps field text
		// from item to item until an element overwrites it.
		assertEquals("shop@x.example", b.email);
		assertEquals("soon", b.dateevent);
		// the subject carries on like the email; an element named like the one before starts afresh
		assertEquals("Order", b.subject);
		assertEquals("later", items.arrayItem.get(2).dateevent);
		XmlContactParser contacts = parse(new XmlContactParser(), "<button id=\"2\" updated=\"x\"><item><address_line_1>100 Main St</address_line_1>"
				+ "<address_line_2>Suite 2</address_line_2><postal_code>78701</postal_code><phone>555</phone></item><item><phone>777</phone></item></button>");
		SwebContact c = contacts.arrayItem.get(0);
		assertEquals("100 Main St", c.address1);
		assertEquals("Suite 2", c.address2);
		assertEquals("78701", c.postal_code);
		assertEquals("555", c.phone);
		// A contact without an email element reads as an empty string.
		assertEquals("", c.email);
		assertEquals("777", contacts.arrayItem.get(1).phone);
	}

	@Test
	public void buttonsStoreAnIndentedFeedEmptyCommentsAndTheCountAfterTheLink() throws Exception {
		LinearLayout buttons = homeButtons(startApp());
		swebappsDbHelper db = openDb();
		String feed = "http://www.builder.example/files/feed.xml";
		// The link is indented inside its item, so whitespace text nodes lie between the elements
		// around it.
		store(buttons.getChildAt(10), db, "<button id=\"111\">\n  <item>\n    <link>" + feed + "</link>\n  </item>\n</button>");
		assertEquals(feed, db.fetchRowUrl("id_button", "111").url);
		// a randomizer item with no description and no comment yet, then another item
		store(buttons.getChildAt(16), db, "<button id=\"117\"><item><title>A</title><description></description><catid>0</catid><itemid>17101</itemid>"
				+ "<last_comment/><dateevent>2012-08-01</dateevent><numcomments>0</numcomments></item><item><title>B</title><description>b</description>"
				+ "<catid>0</catid><itemid>17102</itemid><last_comment>c</last_comment><dateevent>2012-08-01</dateevent><numcomments>1</numcomments></item></button>");
		// An empty last_comment element is stored as an empty string.
		assertEquals("", db.fetchRowItem("itemid", "17101").last_comment);
		assertEquals("B", db.fetchRowItem("itemid", "17102").title);
		// a shop's first item with an email and no price: the comment count follows the link
		store(buttons.getChildAt(9), db, "<button id=\"110\"><category id=\"3\" name=\"Beans\"><item catid=\"3\"><email>e@x.example</email><title>T</title>"
				+ "<description>d</description><itemid>10101</itemid><last_comment>c</last_comment><dateevent>2012-07-03</dateevent>"
				+ "<link>http://www.builder.example/files/item1.png</link><numcomments>4</numcomments></item></category></button>");
		// The comment count is still stored when it comes after the link element.
		assertEquals("4", db.fetchRowItem("itemid", "10101").numcomments);
		db.close();
	}

	/** Hands XML to the button's DOM overload, as a tap does with the fetched XML. */
	static void store(View button, swebappsDbHelper db, String xml) throws Exception {
		// The default DOM builder is not namespace aware. Its root element and child nodes go to
		// implementData together with the open database helper.
		Element doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		((SwebButton) button).implementData(doc, doc.getChildNodes(), db);
	}

	/** Takes the connection away (as Robolectric's ConnectivityManager reports it) and returns the one there was. */
	static NetworkInfo offline() {
		// Returns the active network before clearing it, so a test can restore it later with
		// setActiveNetworkInfo.
		NetworkInfo was = connectivity().getActiveNetworkInfo();
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		return was;
	}

	static ConnectivityManager connectivity() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	static void saveAppXml(String xml) throws Exception {
		// Overwrites the saved file named after the default app id, which the next offline start
		// reads.
		Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "0000000.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}

	static swebappsDbHelper openDb() {
		// OpenDataBase is called before returning, so callers can fetch at once; each caller
		// closes the helper.
		swebappsDbHelper db = new swebappsDbHelper();
		db.OpenDataBase();
		return db;
	}

	/** Taps home button i and returns the screen it starts. */
	static Intent tap(RootActivity root, int i) throws InterruptedException {
		homeButtons(root).getChildAt(i).performClick();
		// Waits because the tap may start the screen from a background thread; peek leaves the
		// intent for getNextStartedActivity to take.
		waitFor(() -> shadowOf(root).peekNextStartedActivity() != null);
		return shadowOf(root).getNextStartedActivity();
	}

	static <T extends DefaultHandler> T parse(T handler, String xml) throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// With namespace awareness on, the reader fills in localName for the handlers' element
		// callbacks.
		spf.setNamespaceAware(true);
		XMLReader reader = spf.newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
		return handler;
	}
}
