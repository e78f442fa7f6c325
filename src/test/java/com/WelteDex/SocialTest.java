/*
 * Drives the app's item screens under Robolectric and checks the results against the stub server's
 * recorded requests. Every screen is reached from startApp and the home buttons inherited from
 * AppTest. Each helper taps something, waits in next for the intent it started, and builds the
 * following activity from it with build, because Robolectric records started activities instead of
 * launching them. comments builds an item's comments tab and waits for its background fetch before
 * reading the rows. share reads and clicks the chooser dialog, and touch and saved drive and
 * inspect the zoom view.
 */
package com.WelteDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sonyericsson.zoom.ImageZoomView;
import com.sonyericsson.zoom.ZoomState;
import com.urbanairship.push.PushManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.acra.ACRA;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** An item's comments, adding a comment, sharing, zooming an image and push messages. */
public class SocialTest extends AppTest {

	/** The next screen the activity starts, once it has started one. */
	static Intent next(Activity from) throws InterruptedException {
		// Polls instead of peeking once, because the click may start the activity from a
		// background thread. Peeking leaves the intent queued, so getNextStartedActivity then
		// consumes it, and the next call sees the following one.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/**
	 * setup() runs create, start, postCreate, resume and visible, so the returned activity has its
	 * views in place and the fetches begun in its lifecycle under way.
	 */
	static <T extends Activity> T build(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Home button 105 (list), then its first row: the item screen of "Coffee mug" (5001). */
	static MarketItemActivity mug() throws InterruptedException {
		RootActivity root = startApp();
		// Index 4 counts from zero, so this is the fifth home button.
		homeButtons(root).getChildAt(4).performClick();
		MarketItemsActivity list = build(MarketItemsActivity.class, next(root));
		ListView rows = list.getListView();
		// Since the ListView has laid out no children, a view built from the adapter stands in for
		// the clicked row; position 0 is the first row.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		return build(MarketItemActivity.class, next(list));
	}

	/** Home button 107 (audio), then "info" in the context menu of the second row, "Evening song" (7002). */
	static Intent eveningSong() throws InterruptedException {
		RootActivity root = startApp();
		homeButtons(root).getChildAt(6).performClick();
		AudioListActivity audio = build(AudioListActivity.class, next(root));
		// The context-menu pick is faked with a RoboMenuItem whose menu info reports position 1
		// and id 1, the second row, with no target view.
		audio.onContextItemSelected(new RoboMenuItem(R.id.item_info) {
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 1, 1);
			}
		});
		return next(audio);
	}

	/** The intent of the item's tab (Robolectric's TabHost keeps it and starts nothing). */
	static Intent tab(TabActivity item, int index) {
		// Switching tabs makes the TabHost record the current spec, and its content intent is read
		// back through the shadow so the caller can build the tab itself.
		item.getTabHost().setCurrentTab(index);
		return shadowOf(shadowOf(item.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
	}

	/** The item's comments tab, once its fetch has come back: "name: text" per row. */
	static List<String> comments(TabActivity item) throws InterruptedException {
		// Tab index 1 is the comments tab; index 0, used in the zoom test, is the info tab.
		ItemComments tab = build(ItemComments.class, tab(item, 1));
		// The fetch counts as finished once no thread named MagentoBackground is alive. Idling the
		// main looper afterwards runs what that thread posted, so the adapter holds the rows.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("MagentoBackground")));
		shadowOf(Looper.getMainLooper()).idle();
		ListAdapter adapter = tab.getListAdapter();
		List<String> rows = new ArrayList<String>();
		// Each row is inflated fresh from the adapter and its two text views are joined as "name:
		// text"; an empty adapter gives an empty list.
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, tab.getListView());
			rows.add(((TextView) row.findViewById(R.id.textName)).getText() + ": " + ((TextView) row.findViewById(R.id.textComment)).getText());
		}
		return rows;
	}

	@Test
	public void commentsTabListsTheItemsComments() throws Exception {
		// Expects the stub's two comments for the mug, in the order the server sends them.
		assertEquals(Arrays.asList("Ann: Love this mug.", "Bob: Mine is still white after a year."), comments(mug()));
	}

	@Test
	public void addedCommentIsPostedAndListed() throws Exception {
		// The intent is kept so that a second MediaItemActivity can be built from it later, which
		// refetches the comments.
		Intent song = eveningSong();
		MediaItemActivity item = build(MediaItemActivity.class, song);
		assertEquals(0, comments(item).size());
		item.onOptionsItemSelected(new RoboMenuItem(R.id.item_AddComment));
		// The add-comment menu item starts SwebShareBox, whose title carries the item's title.
		SwebShareBox box = build(SwebShareBox.class, next(item));
		assertEquals("Evening song", box.getTitle());
		((EditText) box.findViewById(R.id.txtComment)).setText("Nice tune");
		box.findViewById(R.id.btnPost).performClick();
		// The post is sent off the main thread and the box finishes afterwards, so the test waits
		// for isFinishing before it reads the server's record.
		waitFor(box::isFinishing);
		// The recorded comment carries the song's item id, 7002, from the second audio row.
		assertEquals("7002", server.records("recordcomment").get(0).get("itemid"));
		// The rebuilt screen refetches, and the new comment is listed under the name Anonymous.
		assertEquals(Arrays.asList("Anonymous: Nice tune"), comments(build(MediaItemActivity.class, song)));
	}

	@Test
	public void emptyOrCancelledCommentSendsNothing() throws Exception {
		MarketItemActivity item = mug();
		item.onOptionsItemSelected(new RoboMenuItem(R.id.item_AddComment));
		SwebShareBox box = build(SwebShareBox.class, next(item));
		assertEquals("Coffee mug", box.getTitle());
		// Posting with the text field empty sends nothing and leaves the box open.
		box.findViewById(R.id.btnPost).performClick();
		assertFalse(box.isFinishing());
		((EditText) box.findViewById(R.id.txtComment)).setText("Never mind");
		// Cancel finishes the box at once, even with text entered.
		box.findViewById(R.id.btnCancel).performClick();
		assertTrue(box.isFinishing());
		// The sleep and the idle give any background post time to land, so the zero count below is
		// meaningful.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, server.records("recordcomment").size());
	}

	/** An app that takes text ACTION_SEND. */
	static void sendApp(String pkg, String label) throws Exception {
		// Registers an activity named pkg + ".Send" with a label, so that a package-manager query
		// for text/plain ACTION_SEND finds it.
		ComponentName app = new ComponentName(pkg, pkg + ".Send");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app).nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		// CATEGORY_DEFAULT is required because activities are matched for implicit intents only by
		// filters that carry the default category.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
	}

	/** Opens the item's share menu and picks the chooser row with that label; gives the rows' labels. */
	static List<String> share(Activity item, String label) {
		item.onOptionsItemSelected(new RoboMenuItem(R.id.item_shared));
		// The share menu item shows the chooser as an AlertDialog, taken here as the latest one
		// shown.
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter rows = chooser.getListView().getAdapter();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++)
			labels.add(((TextView) rows.getView(i, null, chooser.getListView()).findViewById(R.id.text)).getText().toString());
		// indexOf gives -1 for a label no row shows, so callers pass a label that is listed.
		shadowOf(chooser).clickOnItem(labels.indexOf(label));
		return labels;
	}

	@Test
	public void shareSendsTheItemOrCopiesIt() throws Exception {
		sendApp("com.twitter.android", "Twitter");
		sendApp("com.example.mail", "Mail");
		MarketItemActivity item = mug();
		// Every shared text ends with the item's image link after a space.
		String link = " http://www.builder.example/files/item1.png";

		// Three rows: the two registered send apps, then the app's own copy entry at index 2.
		assertEquals(3, share(item, "Twitter").size());
		Intent sent = shadowOf(item).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.twitter.android", sent.getComponent().getPackageName());
		// For the first app the subject and text read "Check this out: " plus the title, with a
		// space, and the text adds only the link.
		assertEquals("Check this out: Coffee mug", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Check this out: Coffee mug" + link, sent.getStringExtra(Intent.EXTRA_TEXT));

		share(item, "Mail");
		sent = shadowOf(item).getNextStartedActivity();
		assertEquals("com.example.mail", sent.getComponent().getPackageName());
		// For the other app there is no space after the colon, and the description follows the
		// title on a new line, before the link.
		assertEquals("Check this out:Coffee mug\nA white mug for every morning." + link, sent.getStringExtra(Intent.EXTRA_TEXT));

		assertEquals("Copy to clipboard", share(item, "Copy to clipboard").get(2));
		ClipboardManager clipboard = (ClipboardManager) item.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Check this out:Coffee mug\nA white mug for every morning." + link, clipboard.getText().toString());
		assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
		// Copying shows a toast and starts no activity.
		assertNull(shadowOf(item).getNextStartedActivity());
	}

	@Test
	public void shareWithoutLinkSendsTheAppsLink() throws Exception {
		sendApp("com.twitter.android", "Twitter");
		RootActivity root = startApp();
		// Index 10 is the feed button. Its list loads asynchronously, so the test waits until rows
		// exist before clicking the first.
		homeButtons(root).getChildAt(10).performClick();
		FeedListActivity feed = build(FeedListActivity.class, next(root));
		ListView rows = feed.getListView();
		waitFor(() -> rows.getAdapter().getCount() > 0);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		FeedViewActivity news = build(FeedViewActivity.class, next(feed));
		share(news, "Twitter");
		Intent sent = shadowOf(news).getNextStartedActivity();
		// A feed entry has no image link, so the subject is the entry's title and the text ends
		// with the app's store page address instead.
		assertEquals("New beans", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Fresh beans have arrived. https://play.google.com/store/apps/details?id=com.WelteDex", sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	static void touch(View view, int action, float x, float y) {
		// Down time and event time are both now, so each event carries no elapsed time of its own;
		// a long press has to come from advancing the looper between events.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** The zoom view shows a bitmap read from a saved file (Robolectric's bitmaps keep their path, even of a missing file). */
	static boolean saved(ImageZoomView view) {
		// Reads the view's private bitmap field by reflection. Robolectric bitmaps remember the
		// path they were decoded from, and a positive length shows that a file was written there,
		// since a missing file reports length 0.
		Bitmap shown = ReflectionHelpers.getField(view, "bitmap");
		return new File(shadowOf(shown).getCreatedFromPath()).length() > 0;
	}

	@Test
	public void bookmarkImageZooms() throws Exception {
		MarketItemActivity item = mug();
		item.onOptionsItemSelected(new RoboMenuItem(R.id.item_AddBookmark));
		BookmarkActivity marks = build(BookmarkActivity.class, next(item));
		ListView rows = marks.getListView();
		// The image button of the first bookmark row opens the zoom screen.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.imagebutton).performClick();
		ZoomActivity zoom = build(ZoomActivity.class, next(marks));
		ImageZoomView view = (ImageZoomView) zoom.findViewById(R.id.zoomview);
		assertTrue(saved(view));
		// The view's private ZoomState is read so that pan and zoom can be checked after each
		// gesture.
		ZoomState state = ReflectionHelpers.getField(view, "state");

		// a drag to the upper left shows more of the lower right
		touch(view, MotionEvent.ACTION_DOWN, 100, 100);
		touch(view, MotionEvent.ACTION_MOVE, 60, 60);
		touch(view, MotionEvent.ACTION_UP, 60, 60);
		assertTrue(state.getPanX() > 0.5f && state.getPanY() > 0.5f);
		assertEquals(1f, state.getZoom(), 0f);
		// a long press, then up: zoom in
		touch(view, MotionEvent.ACTION_DOWN, 100, 100);
		// Advancing the main looper one second while the finger is down lets the long-press
		// timeout fire. The vertical move that follows then raises zoom instead of panning.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(view, MotionEvent.ACTION_MOVE, 100, 60);
		touch(view, MotionEvent.ACTION_UP, 100, 60);
		assertTrue(state.getZoom() > 1f);

		// the full image the item's info tab saves when tapped, zoomed in a dialog
		build(ItemInfo.class, tab(item, 0)).findViewById(R.id.imagebutton).performClick();
		// The wait makes sure the info tab has written the image file before ZoomImageBig is
		// called with the same URL.
		waitFor(() -> new File(item.getFilesDir(), "img_item1.png").length() > 0);
		// Called with the bookmark screen as context, item id 5001 and the image URL; it shows a
		// dialog instead of starting a screen.
		new SwebAppsUtility().ZoomImageBig(marks, "5001", "http://www.builder.example/files/item1.png");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		view = (ImageZoomView) dialog.findViewById(R.id.zoomview);
		assertTrue(saved(view));
		// The dialog's zoom view has its own fresh state, centred at pan 0.5.
		assertEquals(0.5f, ((ZoomState) ReflectionHelpers.getField(view, "state")).getPanX(), 0f);
	}

	@Test
	public void pushReachesTheReceiver() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// First checks that ACRA's static field holds this same Application instance.
		assertSame(app, ReflectionHelpers.getStaticField(ACRA.class, "mApplication"));
		// A received push on its own starts nothing.
		PushManager.shared().deliver(new Intent(PushManager.ACTION_PUSH_RECEIVED).putExtra(PushManager.EXTRA_ALERT, "Sale today"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		// Opening the notification starts RootActivity. FLAG_ACTIVITY_NEW_TASK is needed because
		// it is started from the application context, not from an activity.
		PushManager.shared().deliver(new Intent(PushManager.ACTION_NOTIFICATION_OPENED).putExtra(PushManager.EXTRA_ALERT, "Sale today"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(RootActivity.class.getName(), open.getComponent().getClassName());
		assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
