/*
 * Robolectric tests drive the shop screens from the home screen, and also the tip and mortgage
 * calculators, a custom form and a randomizer. Each test starts the app, taps a home button, and
 * follows the started intents with next, which checks the target class and builds each screen in
 * turn. Cart quantities are read back through swebappsDbHelper, so screen changes are checked
 * against stored counts. Tests that switch the default locale restore it in finally, because the
 * JVM default is shared with later tests. Row helpers idle the main looper first, so pending list
 * layout has run before rows are read.
 */
package com.WelteDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** Market, cart, bookmarks, tip and mortgage calculators, custom form and randomizer. */
public class ShopToolsTest extends AppTest {

	/** Taps home button i and builds the screen it starts. */
	static <T extends Activity> T tap(int i, Class<T> screen) throws InterruptedException {
		// Starts a fresh app for every call, so each tap begins from a new home screen.
		RootActivity root = startApp();
		homeButtons(root).getChildAt(i).performClick();
		return next(root, screen);
	}

	/** Builds the next screen the activity started, checking its class. */
	static <T extends Activity> T next(Activity from, Class<T> screen) throws InterruptedException {
		// The tap may start the screen later; peeking waits without taking the intent off the
		// queue.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails with both class names when a different screen was started.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The list's row i as shown. */
	static View row(Activity list, int i) {
		// Runs queued main-thread work so the list's rows are laid out.
		shadowOf(Looper.getMainLooper()).idle();
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		// Converts an adapter position to a child index: with position 30 first on screen,
		// position 31 is child 1.
		return rows.getChildAt(i - rows.getFirstVisiblePosition());
	}

	/** The item screen's first tab, ItemInfo, built from the intent the tab holds. */
	static ItemInfo info(MarketItemActivity item) {
		// Builds the tab's activity from the intent in the current tab spec, the info tab when the
		// screen opens.
		Intent tab = shadowOf(shadowOf(item.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		return Robolectric.buildActivity(ItemInfo.class, tab).setup().get();
	}

	static void clickRow(Activity list, int i) {
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		// Passes the adapter's item id for the position, as a real tap would.
		rows.performItemClick(row(list, i), i, rows.getItemIdAtPosition(i));
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		// Searches the whole window, so ids resolve anywhere on the screen.
		return text(a.getWindow().getDecorView(), id);
	}

	static String cartCount(String itemid) {
		swebappsDbHelper db = new swebappsDbHelper();
		db.OpenDataBase();
		// Quantity is stored as text; the row is looked up by itemid.
		String total = db.fetchRowMarket("itemid", itemid).total;
		db.CloseDatabase();
		return total;
	}

	/** Shop (110): category, items with price buttons, the item's info tab. */
	static MarketItemsActivity beans() throws InterruptedException {
		// Home button 9 opens the shop's categories.
		MarketCategoriesActivity cats = tap(9, MarketCategoriesActivity.class);
		assertEquals("Beans", text(row(cats, 0), R.id.textTitle));
		clickRow(cats, 0);
		return next(cats, MarketItemsActivity.class);
	}

	@Test
	public void marketAddsToTheCart() throws Exception {
		MarketItemsActivity items = beans();
		assertEquals(2, items.getListView().getAdapter().getCount());
		View first = row(items, 0);
		assertEquals("House blend", text(first, R.id.textTitle));
		// On the list the price button shows the currency sign.
		assertEquals("$12.00", text(first, R.id.pricebutton));
		first.findViewById(R.id.pricebutton).performClick();
		// Adding shows a confirmation alert.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("1", cartCount("10001"));
		first.findViewById(R.id.pricebutton).performClick();
		// Each press adds one to the stored quantity: 1, then 2.
		assertEquals("2", cartCount("10001"));

		clickRow(items, 0);
		MarketItemActivity item = next(items, MarketItemActivity.class);
		ItemInfo info = info(item);
		assertEquals("House blend", text(info, R.id.textTitle));
		assertEquals("One pound bag.", text(info, R.id.textDescription));
		// The info tab shows the price without the sign.
		assertEquals("12.00", text(info, R.id.pricebutton));
		info.findViewById(R.id.pricebutton).performClick();
		assertEquals("3", cartCount("10001"));
		// The add-to-cart menu item adds one more, giving 4.
		item.onOptionsItemSelected(new RoboMenuItem(R.id.item_AddCart));
		assertEquals("4", cartCount("10001"));
	}

	@Test
	public void paypalMarketPriceOpensTheCartLinkAndMenuBookmarks() throws Exception {
		// Home button 12 opens a second shop whose prices go to a checkout link instead of the
		// cart.
		MarketCategoriesActivity cats = tap(12, MarketCategoriesActivity.class);
		clickRow(cats, 0);
		MarketItemsActivity items = next(cats, MarketItemsActivity.class);
		// The list shows the date and text together.
		assertEquals("09-14-2012 - Coffee tasting, 7pm.", text(row(items, 0), R.id.textDescription));
		clickRow(items, 0);
		MarketItemActivity item = next(items, MarketItemActivity.class);
		// on a phone set to German: the amount has a decimal point, the title is encoded
		Locale was = Locale.getDefault();
		// German formatting would write 20,00, but the amount in the link keeps a point, and the
		// space in the title becomes %20.
		Locale.setDefault(Locale.GERMANY);
		try {
			ItemInfo info = info(item);
			// The info tab shows only the date part.
			assertEquals("09-14-2012", text(info, R.id.textDate));
			info.findViewById(R.id.pricebutton).performClick();
			Intent web = shadowOf(info).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
			assertEquals("https://www.paypal.com/cgi-bin/webscr?cmd=_cart&upload=1&currency_code=USD&item_name_1=Tasting%20night&amount_1=20.00"
					+ "&business=pay@builder.example", web.getStringExtra("link"));
		} finally {
			Locale.setDefault(was);
		}

		// The bookmark menu item opens the bookmark list with this item in it.
		item.onOptionsItemSelected(new RoboMenuItem(R.id.item_AddBookmark));
		BookmarkActivity marks = next(item, BookmarkActivity.class);
		assertEquals("Tasting night", text(row(marks, 0), R.id.textTitle));
	}

	@Test
	public void cartChangesQuantitiesAndChecksOut() throws Exception {
		MarketItemsActivity items = beans();
		row(items, 0).findViewById(R.id.pricebutton).performClick();
		View second = row(items, 1);
		second.findViewById(R.id.pricebutton).performClick();
		// Counts: House blend 1 at $12.00, Dark roast 2 at $14.50, so the total is 12 + 2 × 14.50
		// = $41.00.
		second.findViewById(R.id.pricebutton).performClick();
		items.onOptionsItemSelected(new RoboMenuItem(R.id.item_ShowCart));
		CartActivity cart = next(items, CartActivity.class);
		TextView total = (TextView) cart.findViewById(R.id.textAmount);
		assertEquals("$41.00", total.getText().toString());
		View first = row(cart, 0);
		assertEquals("House blend", text(first, R.id.textTitle));
		assertEquals("1 x $12.00", text(first, R.id.textDescription));
		// Plus raises House blend to 2: 41 + 12 = $53.00, and the stored count follows.
		first.findViewById(R.id.add).performClick();
		assertEquals("2 x $12.00", text(first, R.id.textDescription));
		assertEquals("$53.00", total.getText().toString());
		assertEquals("2", cartCount("10001"));
		// rows bound again, as scrolling does, show the stored quantity and leave the total
		ListView list = cart.getListView();
		// Rebinding row 0 onto its own view shows the stored 2.
		assertEquals("2 x $12.00", text(list.getAdapter().getView(0, first, list), R.id.textDescription));
		list.getAdapter().getView(1, row(cart, 1), list);
		assertEquals("$53.00", total.getText().toString());
		// Minus on Dark roast: 53 − 14.50 = $38.50, with 1 left stored.
		row(cart, 1).findViewById(R.id.subtract).performClick();
		assertEquals("$38.50", total.getText().toString());
		assertEquals("1", cartCount("10002"));

		// The link lists one line per unit, with counts House blend 2 and Dark roast 1, and
		// amounts written as 12.0 and 14.5.
		cart.onOptionsItemSelected(new RoboMenuItem(R.id.item_paypal));
		Intent web = shadowOf(cart).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://www.paypal.com/cgi-bin/webscr?cmd=_cart&upload=1&item_name_1=House%20blend&amount_1=12.0"
				+ "&item_name_2=House%20blend&amount_2=12.0&item_name_3=Dark%20roast&amount_3=14.5&business=shop@builder.example",
				web.getStringExtra("link"));

		// on a phone set to German the total keeps its decimal comma
		Locale was = Locale.getDefault();
		// Reopens the cart from the list screen; stored counts are House blend 2 and Dark roast 1.
		Locale.setDefault(Locale.GERMANY);
		try {
			items.onOptionsItemSelected(new RoboMenuItem(R.id.item_ShowCart));
			CartActivity german = next(items, CartActivity.class);
			row(german, 0).findViewById(R.id.add).performClick();
			// Plus gives 3 × 12 + 14.50 = 50.50, shown here with a decimal comma.
			assertEquals("$50,50", text(german, R.id.textAmount));
		} finally {
			Locale.setDefault(was);
		}
	}

	@Test
	public void bookmarksListRemoveOpenAndZoom() throws Exception {
		// Home button 8 opens the market holding Espresso and Latte.
		MarketCategoriesActivity cats = tap(8, MarketCategoriesActivity.class);
		clickRow(cats, 0);
		MarketItemsActivity items = next(cats, MarketItemsActivity.class);
		// First click adds a bookmark for row 0.
		row(items, 0).findViewById(R.id.bookmark).performClick();
		// the row bound again, as scrolling does, still shows its bookmark: a click removes it
		ListView list = items.getListView();
		// Rebinding row 0 onto its own view must still show it bookmarked, so this click removes
		// it.
		list.getAdapter().getView(0, row(items, 0), list).findViewById(R.id.bookmark).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.delete_bookmark),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		row(items, 0).findViewById(R.id.bookmark).performClick();
		// Row 0 is added again and row 1 too, giving two bookmarks.
		row(items, 1).findViewById(R.id.bookmark).performClick();
		items.onOptionsItemSelected(new RoboMenuItem(R.id.item_ShowBookmark));
		BookmarkActivity marks = next(items, BookmarkActivity.class);
		assertEquals(2, marks.getListView().getAdapter().getCount());
		View espresso = row(marks, 0);
		assertEquals("Espresso", text(espresso, R.id.textTitle));

		// Removes Espresso.
		espresso.findViewById(R.id.bookmark).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.delete_bookmark),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Espresso's row view bound for Latte, as scrolling does, shows Latte as bookmarked
		View recycled = marks.getListView().getAdapter().getView(1, espresso, marks.getListView());
		// Espresso's old view bound for Latte must show Latte's state: the click removes Latte.
		recycled.findViewById(R.id.bookmark).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.delete_bookmark),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Adds Latte again, so only Latte remains.
		recycled.findViewById(R.id.bookmark).performClick();
		items.onOptionsItemSelected(new RoboMenuItem(R.id.item_ShowBookmark));
		marks = next(items, BookmarkActivity.class);
		assertEquals(1, marks.getListView().getAdapter().getCount());
		View latte = row(marks, 0);
		assertEquals("Latte", text(latte, R.id.textTitle));

		clickRow(marks, 0);
		MarketItemActivity item = next(marks, MarketItemActivity.class);
		assertEquals("Latte", text(info(item), R.id.textTitle));
		// The image button opens the zoom screen with a loaded bitmap.
		latte.findViewById(R.id.imagebutton).performClick();
		ZoomActivity zoom = next(marks, ZoomActivity.class);
		assertNotNull(ReflectionHelpers.getField(zoom.findViewById(R.id.zoomview), "bitmap"));
	}

	@Test
	public void createRowMarketCountRules() throws Exception {
		startApp();
		swebappsDbHelper db = new swebappsDbHelper();
		db.OpenDataBase();
		// A new row starts at 1 whatever count is passed.
		db.createRowMarket(110, "10002", "5");
		assertEquals("1", db.fetchRowMarket("itemid", "10002").total);
		// For an existing row a positive count replaces the total.
		db.createRowMarket(110, "10002", "5");
		assertEquals("5", db.fetchRowMarket("itemid", "10002").total);
		// A negative count adds one: 5 becomes 6.
		db.createRowMarket(110, "10002", "-999");
		assertEquals("6", db.fetchRowMarket("itemid", "10002").total);
		// A count that is not a number leaves the total as it is.
		db.createRowMarket(110, "10002", "x");
		assertEquals("6", db.fetchRowMarket("itemid", "10002").total);
		// Zero takes the row out of the cart query for button 110.
		db.createRowMarket(110, "10002", "0");
		Cursor cart = db.CursorAllRowsItemMarket("110");
		assertEquals(0, cart.getCount());
		cart.close();
		db.CloseDatabase();
	}

	@Test
	public void cartTotalStopsAtZeroAndAnEmptiedRowLeavesTheCart() throws Exception {
		MarketItemsActivity items = beans();
		row(items, 1).findViewById(R.id.pricebutton).performClick();
		items.onOptionsItemSelected(new RoboMenuItem(R.id.item_ShowCart));
		CartActivity cart = next(items, CartActivity.class);
		TextView total = (TextView) cart.findViewById(R.id.textAmount);
		// One Dark roast in the cart: $14.50.
		assertEquals("$14.50", total.getText().toString());
		View minus = row(cart, 0).findViewById(R.id.subtract);
		minus.performClick();
		minus.performClick();
		// A second minus at zero keeps the total at $0.00, not −$14.50.
		assertEquals("$0.00", total.getText().toString());
		assertEquals("0", cartCount("10002"));
		items.onOptionsItemSelected(new RoboMenuItem(R.id.item_ShowCart));
		// A row emptied to 0 is gone when the cart is opened again.
		assertEquals(0, next(items, CartActivity.class).getListView().getAdapter().getCount());
	}

	@Test
	public void tipCalculator() throws Exception {
		TipCalculatorActivity tip = tap(13, TipCalculatorActivity.class);
		EditText amount = (EditText) tip.findViewById(R.id.editAmount);
		EditText person = (EditText) tip.findViewById(R.id.editPerson);
		amount.setText("50");
		person.setText("2");
		// 15% of 50 is 7.50; the bill with tip, 57.50, split between 2 is 28.75, and the tip each
		// is 3.75.
		tip.findViewById(R.id.btn15).performClick();
		assertEquals("15", text(tip, R.id.editTip));
		assertEquals("7.50", text(tip, R.id.textTotal));
		assertEquals("28.75", text(tip, R.id.textTipTotal));
		assertEquals("3.75", text(tip, R.id.textTipPerson));
		// a key in a field recalculates: 20 percent
		tip.findViewById(R.id.btn20).performClick();
		person.setText("4");
		person.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_4));
		assertEquals("15.00", text(tip, R.id.textTipTotal));
	}

	@Test
	public void calculatorsComputeNothingFromAnEmptyFieldAndKeepTwoDecimals() throws Exception {
		TipCalculatorActivity tip = tap(13, TipCalculatorActivity.class);
		EditText amount = (EditText) tip.findViewById(R.id.editAmount);
		amount.setText("12.345");
		// Input keeps two decimals by cutting off the rest, not rounding.
		assertEquals("12.34", amount.getText().toString());
		tip.findViewById(R.id.btn10).performClick();
		// The people field is empty, so nothing is shown.
		assertEquals("", text(tip, R.id.textTotal));
		// a lone decimal point, as typing begins, is no amount yet
		((EditText) tip.findViewById(R.id.editPerson)).setText("2");
		// Now the people field has a value and the amount is only a point.
		amount.setText(".");
		tip.findViewById(R.id.btn10).performClick();
		assertEquals("", text(tip, R.id.textTotal));

		MortageActivity loan = Robolectric.buildActivity(MortageActivity.class).setup().get();
		((EditText) loan.findViewById(R.id.editLoan)).setText("100000.999");
		// Cut, not rounded: .999 becomes .99.
		assertEquals("100000.99", ((EditText) loan.findViewById(R.id.editLoan)).getText().toString());
		EditText interest = (EditText) loan.findViewById(R.id.editInterest);
		interest.setText("6");
		interest.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_6));
		// Years are still empty, so there is no payment.
		assertEquals("", text(loan, R.id.textPayment));
		((EditText) loan.findViewById(R.id.editYear)).setText("30");
		interest.setText(".");
		interest.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PERIOD));
		// With years set, a lone point for interest still gives no payment.
		assertEquals("", text(loan, R.id.textPayment));
	}

	@Test
	public void mortgageCalculator() throws Exception {
		MortageActivity loan = tap(14, MortageActivity.class);
		((EditText) loan.findViewById(R.id.editLoan)).setText("100000");
		((EditText) loan.findViewById(R.id.editInterest)).setText("6");
		EditText years = (EditText) loan.findViewById(R.id.editYear);
		years.setText("30");
		years.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0));
		// Standard monthly payment: a rate of 0.5% a month over 360 months on 100000 gives 599.55.
		assertEquals("599.55", text(loan, R.id.textPayment));
	}

	@Test
	public void unknownButtonTypeOpensTheMortgageCalculator() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// With no active network, the app's XML is written to the files directory from the stub
		// copy.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		String xml = new String(Files.readAllBytes(new File(System.getProperty("stubs.data"), "app/0000000.xml").toPath()), StandardCharsets.UTF_8);
		// The type of button 13's entry is changed to an unknown value.
		Files.write(new File(app.getFilesDir(), "0000000.xml").toPath(), xml.replace("<type>21</type>", "<type>99</type>").getBytes(StandardCharsets.UTF_8));
		// An unknown type must open the mortgage screen.
		tap(13, MortageActivity.class);
	}

	@Test
	public void customFormSendsTheAnswers() throws Exception {
		// Home button 15 opens the custom form.
		FormCustomActivity form = tap(15, FormCustomActivity.class);
		ViewGroup content = (ViewGroup) form.findViewById(android.R.id.content);
		// the questions are read on a thread, then set as the screen: layout, scroll view, questions
		waitFor(() -> content.getChildCount() > 0);
		// The questions alternate label and input: name, the yes/no group and the date at children
		// 1, 3 and 5.
		LinearLayout questions = (LinearLayout) ((ScrollView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(0);
		assertEquals(6, questions.getChildCount());
		assertEquals("Your name", ((TextView) questions.getChildAt(0)).getText().toString());
		EditText name = (EditText) questions.getChildAt(1);
		RadioGroup again = (RadioGroup) questions.getChildAt(3);
		DatePicker date = (DatePicker) questions.getChildAt(5);
		name.setText("Ann");
		((RadioButton) again.getChildAt(0)).setChecked(true);
		// The DatePicker month is zero-based: 6 is July, sent as 07-04-2012.
		date.updateDate(2012, 6, 4);

		form.onOptionsItemSelected(new RoboMenuItem(R.id.item_send));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(form.getString(R.string.form_send_ok), shadowOf(alert).getMessage().toString());
		// The first mail the test server recorded holds the form's fields.
		Map<String, String> mail = server.outbox().get(0);
		assertEquals("survey@builder.example", mail.get("to"));
		assertEquals("Customer survey", mail.get("subject"));
		// Each answer is sent on its own CRLF line as "question: answer", and the text begins with
		// a CRLF.
		assertEquals("\r\nYour name: Ann\r\nWould you come again?: Yes\r\nDate of your visit: 07-04-2012", mail.get("message"));

		// Confirming the alert clears the form: empty text and no radio checked.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", name.getText().toString());
		assertEquals(-1, again.getCheckedRadioButtonId());
	}

	@Test
	public void randomizerMovesOnByButtonAndShake() throws Exception {
		// Home button 16 opens the randomizer.
		RandomizerActivity random = tap(16, RandomizerActivity.class);
		TextView title = (TextView) random.findViewById(R.id.titleR);
		String first = title.getText().toString();
		View refresh = random.findViewById(R.id.refreshButtonR);
		refresh.performClick();
		String second = title.getText().toString();
		assertNotEquals(first, second);
		refresh.performClick();
		// After three refreshes the first item shows again: the items wrap around.
		refresh.performClick();
		assertEquals(first, title.getText().toString());

		SensorManager sensors = (SensorManager) random.getSystemService(Context.SENSOR_SERVICE);
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// A large reading on all three axes, against 9.8 for gravity alone at rest.
		float[] shake = { 15f, 12f, 9.8f };
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel).setValues(shake).build());
		// A shake moves on one item.
		assertEquals(second, title.getText().toString());
		// readings within 500 ms of a shake belong to it (the listener reads the real clock)
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel).setValues(shake).build());
		assertEquals(second, title.getText().toString());
		// Waits past the 500 ms window.
		Thread.sleep(600);
		// A reading at rest changes nothing.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel).setValues(new float[] { 0f, 0f, 9.8f }).build());
		assertEquals(second, title.getText().toString());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel).setValues(shake).build());
		// A new shake after the window moves on again.
		assertNotEquals(second, title.getText().toString());

		// a randomizer without items opens empty
		Intent none = new Intent(random, RandomizerActivity.class).putExtra("id_button", "998");
		// Button 998 has no items, and the screen still opens.
		assertFalse(Robolectric.buildActivity(RandomizerActivity.class, none).setup().get().isFinishing());
	}
}
