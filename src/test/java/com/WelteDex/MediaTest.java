/*
 * Robolectric tests drive the app's list, feed, gallery, audio and video screens. Each test starts
 * the app, taps a home button by index and builds the activity from the intent that tap started.
 * It then waits for background loading before it checks rows, dialogs, files and started intents.
 * The helpers read and seed the app's SQLite database at a fixed path; every test seeds after
 * startApp and before building the screen that reads the rows. Playback is faked through
 * ShadowMediaPlayer: media info or exceptions are registered per data source before a player
 * exists, and a create listener collects the players so tests can wait on their state.
 */
package com.WelteDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The list, feed, photo gallery, audio and video screens. */
public class MediaTest extends AppTest {
	/**
	 * Base of every remote file the stub data refers to; expected links and playable data sources
	 * are built from it.
	 */
	static final String FILES = "http://www.builder.example/files/";
	/**
	 * Local copies of the served files, under the directory named by the stubs.data system
	 * property, so downloaded sizes can be compared with the source.
	 */
	static final File DATA = new File(System.getProperty("stubs.data"), "files");

	/** Taps home button i and returns the screen it starts. */
	static Intent tap(RootActivity root, int i) throws InterruptedException {
		homeButtons(root).getChildAt(i).performClick();
		// The click may start the screen later, so this waits on a peek, which leaves the intent
		// queued; the next line then takes it off the queue so a later check sees only newer
		// intents.
		waitFor(() -> shadowOf(root).peekNextStartedActivity() != null);
		return shadowOf(root).getNextStartedActivity();
	}

	/** The list's row views, once the adapter has count rows. */
	static ListView rows(ListView list, int count) throws InterruptedException {
		// Waits until the adapter holds count items and just as many row views are laid out,
		// because getChildAt on a partly laid-out list would return null.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count && list.getChildCount() == count);
		return list;
	}

	/**
	 * Reads the row's title view; the cast fails if the row has no R.id.textTitle.
	 */
	static String title(View row) {
		return ((TextView) row.findViewById(R.id.textTitle)).getText().toString();
	}

	static int count(String sql, String... args) {
		// Opens the app's database read-only at its absolute path, so this only works after the
		// app has created it.
		SQLiteDatabase db = SQLiteDatabase.openDatabase("/data/data/com.WelteDex/databases/Swebapps", null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery(sql, args);
		// The query must return at least one row; count(*) always does, and gives 0 when nothing
		// matches.
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}

	/** A URL an earlier version of the button stored. */
	static void storeOldUrl(int button, String url) {
		// Writes straight into URLS so that a screen later finds a URL already stored for the
		// button.
		SQLiteDatabase db = SQLiteDatabase.openDatabase("/data/data/com.WelteDex/databases/Swebapps", null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("INSERT INTO URLS (id_button, url) VALUES (?, ?)", new Object[] { button, url });
		db.close();
	}

	/** Clicks entry `text` of the latest dialog's list (the context menu). */
	static void pickInDialog(String text) {
		// Takes the newest dialog as an AlertDialog; any other dialog type fails the cast.
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Compares each adapter item's toString with the label, and clicks the first that
			// matches, by position.
			if (list.getAdapter().getItem(i).toString().equals(text)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		// Fails the test when no entry matches.
		throw new AssertionError(text + " not in the dialog");
	}

	@Test
	public void listBookmarksAndOpensItemsOrLinks() throws Exception {
		RootActivity root = startApp();
		// Home button 4 opens the item list.
		Intent intent = tap(root, 4);
		MarketItemsActivity list = Robolectric.buildActivity(MarketItemsActivity.class, intent).setup().get();
		ListView lv = rows(list.getListView(), 3);
		assertEquals("Coffee mug", title(lv.getChildAt(0)));

		View star = lv.getChildAt(0).findViewById(R.id.bookmark);
		star.performClick();
		// The first star click stores a bookmark keyed by button 105 and item 5001.
		assertEquals(1, count("SELECT count(*) FROM BOOKMARKS WHERE id_button = ? AND itemid = ?", "105", "5001"));
		assertEquals(list.getString(R.string.save_to_bookmark), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		star.performClick();
		// The second click on the same star removes it, leaving the table empty.
		assertEquals(0, count("SELECT count(*) FROM BOOKMARKS"));
		assertEquals(list.getString(R.string.delete_bookmark), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// an item opens its screen with the info and comments tabs
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		// The row click starts the item screen, and the intent carries the row's itemid.
		Intent item = shadowOf(list).getNextStartedActivity();
		assertEquals(MarketItemActivity.class.getName(), item.getComponent().getClassName());
		assertEquals("5001", item.getStringExtra("itemid"));
		MarketItemActivity screen = Robolectric.buildActivity(MarketItemActivity.class, item).setup().get();
		TabHost tabs = screen.getTabHost();
		// Each tab is checked through the intent it holds, by the activity class it targets.
		assertEquals(ItemInfo.class.getName(), shadowOf(shadowOf(tabs).getSpecByTag(screen.getString(R.string.info))).getContentAsIntent().getComponent().getClassName());
		TabHost.TabSpec comments = shadowOf(tabs).getSpecByTag(screen.getString(R.string.comment));
		assertEquals(ItemComments.class.getName(), shadowOf(comments).getContentAsIntent().getComponent().getClassName());
		// The comments tab label carries the item's comment count, here 2.
		assertEquals(screen.getString(R.string.comments) + " (2)", shadowOf(comments).getIndicatorLabel());

		// an item whose description is a link goes to the browser
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		// The second row's description is a link, so the click goes to the web address.
		Intent browser = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(FILES + "page.html", browser.getDataString());
	}

	@Test
	public void feedListsEntriesAndShowsOne() throws Exception {
		RootActivity root = startApp();
		// Home button 10 opens the feed list.
		FeedListActivity feed = Robolectric.buildActivity(FeedListActivity.class, tap(root, 10)).setup().get();
		ListView lv = rows(feed.getListView(), 2);
		assertEquals("New beans", title(lv.getChildAt(0)));

		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent view = shadowOf(feed).getNextStartedActivity();
		assertEquals(FILES + "page.html", view.getStringExtra("link"));
		FeedViewActivity page = Robolectric.buildActivity(FeedViewActivity.class, view).setup().get();
		assertEquals("New beans", page.getTitle().toString());
		WebView web = (WebView) page.findViewById(R.id.webview);
		// The entry page is loaded as HTML data with a base URL; the test only checks that the
		// entry's text is in it.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Fresh beans have arrived."));

		// an entry without a link: the alert, and no screen
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		// The second entry has no link: the click shows this alert.
		assertEquals("Feed Unavailable", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// No screen is queued afterwards.
		assertEquals(null, shadowOf(feed).getNextStartedActivity());
	}

	@Test
	public void feedAtAChangedUrlReplacesTheStoredOne() throws Exception {
		RootActivity root = startApp();
		// Button 111 already has the old Atom address stored before the list loads.
		storeOldUrl(111, FILES + "atom.xml");
		FeedListActivity feed = Robolectric.buildActivity(FeedListActivity.class, tap(root, 10)).setup().get();
		ListView lv = rows(feed.getListView(), 2);
		assertEquals("New beans", title(lv.getChildAt(0)));
		// After loading from its current address the button still has exactly one URLS row, so the
		// stored URL was replaced, not added to.
		assertEquals(1, count("SELECT count(*) FROM URLS WHERE id_button = ?", "111"));
	}

	@Test
	public void atomFeedIsRead() {
		// Parses the Atom feed directly with a null second argument; the two entries keep their
		// order from the file.
		ArrayList<SwebPodcast> entries = new SwebAppsUtility().GetXmlPodcastFromUrl(FILES + "atom.xml", null);
		assertEquals(2, entries.size());
		assertEquals("Atom story", entries.get(0).sTitle);
		assertEquals("An Atom entry.", entries.get(0).sComments);
		// Entry 0 takes its address from a link element.
		assertEquals(FILES + "page.html", entries.get(0).sUrl);
		// a link without rel is the alternate one
		assertEquals(FILES + "item1.png", entries.get(1).sUrl);
	}

	@Test
	public void feedWithoutAUrlEndsItsWaitWithAnEmptyList() throws Exception {
		startApp();
		// Button 998 with type 16 has no feed address in the stub data, so the screen starts with
		// nothing to load.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedListActivity.class).putExtra("id_button", "998").putExtra("type", "16");
		FeedListActivity feed = Robolectric.buildActivity(FeedListActivity.class, intent).setup().get();
		Dialog loading = ShadowDialog.getLatestDialog();
		// The loading dialog must still close, and the adapter exists with zero rows.
		waitFor(() -> !loading.isShowing());
		assertEquals(0, feed.getListView().getAdapter().getCount());
	}

	@Test
	public void photoGalleryShowsThumbnailsAndOpensAPhoto() throws Exception {
		RootActivity root = startApp();
		// Home button 5 opens the photo gallery.
		PhotoGalleryActivity gallery = Robolectric.buildActivity(PhotoGalleryActivity.class, tap(root, 5)).setup().get();
		GridView grid = (GridView) gallery.findViewById(R.id.gridview);
		waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 2);
		assertEquals(2, grid.getAdapter().getCount());
		// A thumbnail is saved to the files directory under the image name plus _th.png, and it is
		// not empty.
		assertTrue(new File(gallery.getFilesDir(), "img_photo1.png_th.png").length() > 0);
		assertNotNull(((ImageView) grid.getChildAt(0)).getDrawable());

		// Tapping the second photo opens the item screen with item 6002 and its full-size picture
		// as the link.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent item = shadowOf(gallery).getNextStartedActivity();
		assertEquals(MarketItemActivity.class.getName(), item.getComponent().getClassName());
		assertEquals("6002", item.getStringExtra("itemid"));
		assertEquals(FILES + "photo2.png", item.getStringExtra("link"));

		// data that is no image is not saved
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// An XML file is not an image, so the save reports false and writes no file.
		assertFalse(new SwebAppsUtility().saveImageToLocal(FILES + "atom.xml", "img_atom.png", gallery));
		assertFalse(new File(gallery.getFilesDir(), "img_atom.png").exists());
	}

	@Test
	public void audioDownloadsPlaysAndHasItsMenu() throws Exception {
		// Collects every MediaPlayer the screen creates, so the test can wait on it and inspect
		// it.
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// the player is given the descriptor of the downloaded file: name descriptors after it
		File downloaded = new File(RuntimeEnvironment.getApplication().getFilesDir(), "media_7001sample.mp3");
		// Every file descriptor resolves to the downloaded file's path, so the media info
		// registered for that path, 3000 ms long, applies to the player.
		DataSource.setFileDescriptorTransform((fd, offset) -> downloaded.getPath());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(downloaded.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));

		RootActivity root = startApp();
		AudioListActivity audio = Robolectric.buildActivity(AudioListActivity.class, tap(root, 6)).setup().get();
		// Home button 6 opens the audio list with two rows.
		ListView lv = rows(audio.getListView(), 2);
		assertEquals("Morning song", title(lv.getChildAt(0)));

		lv.getChildAt(0).findViewById(R.id.play_list).performClick();
		waitFor(() -> !players.isEmpty() && players.get(0).isPlaying());
		// The download is written to media_ + itemid + file name, here media_7001sample.mp3, and
		// must match the source file byte for byte in length.
		assertEquals(new File(DATA, "sample.mp3").length(), downloaded.length());
		assertEquals("Morning song", ((TextView) audio.findViewById(R.id.textTitlePlayer)).getText().toString());

		audio.findViewById(R.id.info_btn).performClick();
		Intent info = shadowOf(audio).getNextStartedActivity();
		assertEquals(MediaItemActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("7001", info.getStringExtra("itemid"));
		// Without its color extra the item screen must still open rather than finish.
		info.removeExtra("color");
		assertFalse(Robolectric.buildActivity(MediaItemActivity.class, info).setup().get().isFinishing());

		// a row bound again, as scrolling does, still plays and describes its own item
		View again = lv.getAdapter().getView(1, lv.getChildAt(1), lv);
		again.findViewById(R.id.play_list).performClick();
		audio.findViewById(R.id.info_btn).performClick();
		// Info now refers to item 7002, the one last played.
		assertEquals("7002", shadowOf(audio).getNextStartedActivity().getStringExtra("itemid"));

		// the comment count opens the row's menu
		lv.getChildAt(0).findViewById(R.id.num_comments).performClick();
		// Add comment opens the share box for the row's own item, 7001.
		pickInDialog(audio.getString(R.string.add_comment));
		Intent comment = shadowOf(audio).getNextStartedActivity();
		assertEquals(SwebShareBox.class.getName(), comment.getComponent().getClassName());
		assertEquals("7001", comment.getStringExtra("itemid"));
		lv.getChildAt(0).findViewById(R.id.num_comments).performClick();
		// Shared opens the share chooser dialog.
		pickInDialog(audio.getString(R.string.shared));
		assertEquals(audio.getString(R.string.socialsharechooser_share), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void podcastListsTheFeedAtItsNewUrlAndPlaysAnEpisode() throws Exception {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// The episode is streamed from its remote address, so media info is registered for that
		// URL instead.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILES + "sample.mp3"), new ShadowMediaPlayer.MediaInfo(3000, 0));

		RootActivity root = startApp();
		// Button 112 starts with an old feed address stored.
		storeOldUrl(112, FILES + "feed.xml");
		// Home button 11 opens the podcast list with two episodes.
		AudioListActivity audio = Robolectric.buildActivity(AudioListActivity.class, tap(root, 11)).setup().get();
		ListView lv = rows(audio.getListView(), 2);
		assertEquals("Episode 2", title(lv.getChildAt(1)));

		lv.performItemClick(lv.getChildAt(1), 1, 1);
		waitFor(() -> !players.isEmpty() && players.get(0).isPlaying());
		audio.findViewById(R.id.info_btn).performClick();
		// For a podcast the info button shows the episode's description in an alert.
		assertEquals("Our second show.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void failingStreamIsReleasedAndLeavingALoadingFeedClosesItsDialog() throws Exception {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Setting this stream as the data source throws IOException.
		ShadowMediaPlayer.addException(DataSource.toDataSource(FILES + "live.mp3"), new IOException("unreachable"));
		RootActivity root = startApp();
		storeOldUrl(998, FILES + "live.mp3");
		// Type 18 plays the stored URL as a stream for button 998.
		Intent stream = new Intent(root, AudioListActivity.class).putExtra("id_button", "998").putExtra("type", "18");
		AudioListActivity audio = Robolectric.buildActivity(AudioListActivity.class, stream).setup().get();
		// Waits until a player exists and the loading dialog has closed after the failure.
		waitFor(() -> !players.isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
		// State END means release() was called on the failed player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		// a stream has no feed entry to describe
		audio.findViewById(R.id.info_btn).performClick();
		// Info must not close the screen when there is no entry.
		assertFalse(audio.isFinishing());

		// leaving while the feed still loads closes its dialog
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("www.builder.example"));
		storeOldUrl(997, "http://www.builder.example:" + silent.getLocalPort() + "/feed.xml");
		// Type 17 loads the stored address as a podcast feed.
		Intent feed = new Intent(root, AudioListActivity.class).putExtra("id_button", "997").putExtra("type", "17");
		ActivityController<AudioListActivity> podcast = Robolectric.buildActivity(AudioListActivity.class, feed).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// Pausing, stopping and destroying the screen while loading continues must close the
		// dialog.
		podcast.pause().stop().destroy();
		assertFalse(loading.isShowing());
		silent.close();
	}

	@Test
	public void audioDownloadRunsBesideTheScreenAndStopsWhenInterrupted() throws Exception {
		// Local server bound to the same host name the app uses, on a free port.
		ServerSocket slow = new ServerSocket(0, 1, InetAddress.getByName("www.builder.example"));
		// Serves a response that lasts about five seconds, 50 chunks of 1 KB 100 ms apart, so the
		// download is still running when interrupted.
		new Thread(() -> {
			try (Socket s = slow.accept()) {
				OutputStream out = s.getOutputStream();
				out.write("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				for (int i = 0; i < 50; i++) {
					out.write(new byte[1024]);
					out.flush();
					Thread.sleep(100);
				}
			} catch (Exception e) {
				// the client hung up
			}
		}).start();
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// The player is built straight on a bare activity with throwaway views, so no list screen
		// is needed.
		StreamingMediaPlayer streamer = new StreamingMediaPlayer(new TextView(screen), new TextView(screen), new ToggleButton(screen),
				new ProgressBar(screen), "slow", screen, false);
		streamer.startStreaming("http://www.builder.example:" + slow.getLocalPort() + "/long.mp3", "slow");
		// Runs posted main-thread work; the download itself must run on another thread, or this
		// test would block.
		shadowOf(Looper.getMainLooper()).idle();
		FilenameFilter downloading = (dir, name) -> name.startsWith("downloadingMedia");
		// A temporary file starting with downloadingMedia shows the download is under way.
		waitFor(() -> screen.getFilesDir().list(downloading).length == 1);
		streamer.interrupt();
		// the download has stopped and cleaned up when interrupt() returns
		assertEquals(0, screen.getFilesDir().list(downloading).length);
		// Nor is the final file kept; its name follows media_ + key + file name, here
		// media_slowlong.mp3.
		assertFalse(new File(screen.getFilesDir(), "media_slowlong.mp3").exists());
		slow.close();
	}

	@Test
	public void videoIsDownloadedCopiedAndPlayed() throws Exception {
		RootActivity root = startApp();
		// Home button 7 opens the video list.
		VideoListActivity videos = Robolectric.buildActivity(VideoListActivity.class, tap(root, 7)).setup().get();
		ListView lv = rows(videos.getListView(), 2);
		assertEquals("Shop tour", title(lv.getChildAt(0)));

		lv.performItemClick(lv.getChildAt(0), 0, 0);
		waitFor(() -> shadowOf(videos).peekNextStartedActivity() != null);
		Intent show = shadowOf(videos).getNextStartedActivity();
		// The started intent's link is a local file path, not the remote URL.
		File copy = new File(show.getStringExtra("link"));
		// The copy lives in the app's external cache directory as media_ + itemid + .mp4.
		assertEquals(new File(android.os.Environment.getExternalStorageDirectory(), "Android/data/com.WelteDex/cache/media_8001.mp4"), copy);
		assertEquals(new File(DATA, "sample.mp4").length(), copy.length());

		VideoShowActivity player = Robolectric.buildActivity(VideoShowActivity.class, show).setup().get();
		VideoView video = (VideoView) player.findViewById(R.id.videoview);
		// The player screen plays the local copy given in the link.
		assertEquals(copy.getPath(), shadowOf(video).getVideoPath());
		assertTrue(video.isPlaying());
		Dialog loading = ShadowDialog.getLatestDialog();
		// Its loading dialog must close without the screen finishing.
		waitFor(() -> !loading.isShowing());
		assertFalse(player.isFinishing());
	}

	@Test
	public void failedVideoDownloadAlertsAndRowsClickAfterScrolling() throws Exception {
		RootActivity root = startApp();
		// The intent is taken before seeding; the rows are read only when the screen is built
		// below.
		Intent intent = tap(root, 7);
		SQLiteDatabase db = SQLiteDatabase.openDatabase("/data/data/com.WelteDex/databases/Swebapps", null, SQLiteDatabase.OPEN_READWRITE);
		// Adds 40 rows for button 108 whose files do not exist: 2 stub rows plus 40 gives 42,
		// enough to need scrolling.
		for (int i = 0; i < 40; i++) {
			db.execSQL("INSERT INTO ITEMS (id_button, title, description, catid, itemid, last_comment, dateevent, link, numcomments, email, price, subject)"
					+ " VALUES (108, ?, '', '0', ?, '', '', ?, '0', '', '', '')", new Object[] { "Clip " + i, "81" + i, FILES + "missing" + i + ".mp4" });
		}
		db.close();
		VideoListActivity videos = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
		ListView lv = videos.getListView();
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 42 && lv.getChildCount() > 0);
		// Scrolls so that position 30 is the first visible row.
		lv.setSelection(30);
		waitFor(() -> lv.getFirstVisiblePosition() == 30);
		// Child 0 now shows position 30, so the click goes through a row view that was reused.
		lv.performItemClick(lv.getChildAt(0), 30, 30);
		// ProgressDialog is itself an AlertDialog, so this waits until the latest alert is no
		// longer the progress one.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		String failure = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(failure, failure.startsWith("error save data in phone"));
		// Checked at once, the click on position 31 has started no screen.
		lv.performItemClick(lv.getChildAt(1), 31, 31);
		assertEquals(null, shadowOf(videos).getNextStartedActivity());

		// leaving before the video plays stops the poller
		Intent show = new Intent(root, VideoShowActivity.class).putExtra("link", FILES + "missing.mp4").putExtra("type", "1");
		// Only create() runs, so the video never starts playing.
		ActivityController<VideoShowActivity> player = Robolectric.buildActivity(VideoShowActivity.class, show).create();
		((VideoView) player.get().findViewById(R.id.videoview)).stopPlayback();
		// The screen's progress polling thread, taken before destroy.
		Thread poller = player.get().progressThread;
		player.destroy();
		poller.join(2000);
		// Destroy must stop the poller within two seconds.
		assertFalse(poller.isAlive());
	}
}
