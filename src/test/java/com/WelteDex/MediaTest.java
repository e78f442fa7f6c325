package com.WelteDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** J9-J13: the list, feed, photo gallery, audio and video screens. */
public class MediaTest extends AppTest {
	static final String FILES = "http://www.builder.example/files/";
	static final File DATA = new File(System.getProperty("stubs.data"), "files");

	/** Taps home button i and returns the screen it starts. */
	static Intent tap(RootActivity root, int i) throws InterruptedException {
		homeButtons(root).getChildAt(i).performClick();
		waitFor(() -> shadowOf(root).peekNextStartedActivity() != null);
		return shadowOf(root).getNextStartedActivity();
	}

	/** The list's row views, once the adapter has count rows. */
	static ListView rows(ListView list, int count) throws InterruptedException {
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count && list.getChildCount() == count);
		return list;
	}

	static String title(View row) {
		return ((TextView) row.findViewById(R.id.textTitle)).getText().toString();
	}

	static int count(String sql, String... args) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase("/data/data/com.WelteDex/databases/Swebapps", null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery(sql, args);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}

	/** A URL an earlier version of the button stored. */
	static void storeOldUrl(int button, String url) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase("/data/data/com.WelteDex/databases/Swebapps", null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("INSERT INTO URLS (id_button, url) VALUES (?, ?)", new Object[] { button, url });
		db.close();
	}

	/** Clicks entry `text` of the latest dialog's list (the context menu). */
	static void pickInDialog(String text) {
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i).toString().equals(text)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(text + " not in the dialog");
	}

	@Test
	public void listBookmarksAndOpensItemsOrLinks() throws Exception {
		RootActivity root = startApp();
		Intent intent = tap(root, 4);
		MarketItemsActivity list = Robolectric.buildActivity(MarketItemsActivity.class, intent).setup().get();
		ListView lv = rows(list.getListView(), 3);
		assertEquals("Coffee mug", title(lv.getChildAt(0)));

		View star = lv.getChildAt(0).findViewById(R.id.bookmark);
		star.performClick();
		assertEquals(1, count("SELECT count(*) FROM BOOKMARKS WHERE id_button = ? AND itemid = ?", "105", "5001"));
		assertEquals(list.getString(R.string.save_to_bookmark), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		star.performClick();
		assertEquals(0, count("SELECT count(*) FROM BOOKMARKS"));
		assertEquals(list.getString(R.string.delete_bookmark), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// an item opens its screen with the info and comments tabs
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent item = shadowOf(list).getNextStartedActivity();
		assertEquals(MarketItemActivity.class.getName(), item.getComponent().getClassName());
		assertEquals("5001", item.getStringExtra("itemid"));
		MarketItemActivity screen = Robolectric.buildActivity(MarketItemActivity.class, item).setup().get();
		TabHost tabs = screen.getTabHost();
		assertEquals(ItemInfo.class.getName(), shadowOf(shadowOf(tabs).getSpecByTag(screen.getString(R.string.info))).getContentAsIntent().getComponent().getClassName());
		TabHost.TabSpec comments = shadowOf(tabs).getSpecByTag(screen.getString(R.string.comment));
		assertEquals(ItemComments.class.getName(), shadowOf(comments).getContentAsIntent().getComponent().getClassName());
		assertEquals(screen.getString(R.string.comments) + " (2)", shadowOf(comments).getIndicatorLabel());

		// an item whose description is a link goes to the browser
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent browser = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(FILES + "page.html", browser.getDataString());
	}

	@Test
	public void feedListsEntriesAndShowsOne() throws Exception {
		RootActivity root = startApp();
		FeedListActivity feed = Robolectric.buildActivity(FeedListActivity.class, tap(root, 10)).setup().get();
		ListView lv = rows(feed.getListView(), 2);
		assertEquals("New beans", title(lv.getChildAt(0)));

		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent view = shadowOf(feed).getNextStartedActivity();
		assertEquals(FILES + "page.html", view.getStringExtra("link"));
		FeedViewActivity page = Robolectric.buildActivity(FeedViewActivity.class, view).setup().get();
		assertEquals("New beans", page.getTitle().toString());
		WebView web = (WebView) page.findViewById(R.id.webview);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Fresh beans have arrived."));

		// an entry without a link: the alert, and no screen
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		assertEquals("Feed Unavailable", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(null, shadowOf(feed).getNextStartedActivity());
	}

	@Test
	public void feedAtAChangedUrlReplacesTheStoredOne() throws Exception {
		RootActivity root = startApp();
		storeOldUrl(111, FILES + "atom.xml");
		FeedListActivity feed = Robolectric.buildActivity(FeedListActivity.class, tap(root, 10)).setup().get();
		ListView lv = rows(feed.getListView(), 2);
		assertEquals("New beans", title(lv.getChildAt(0)));
		assertEquals(1, count("SELECT count(*) FROM URLS WHERE id_button = ?", "111"));
	}

	@Test
	public void atomFeedIsRead() {
		ArrayList<SwebPodcast> entries = new SwebAppsUtility().GetXmlPodcastFromUrl(FILES + "atom.xml", null);
		assertEquals(1, entries.size());
		assertEquals("Atom story", entries.get(0).sTitle);
		assertEquals("An Atom entry.", entries.get(0).sComments);
		assertEquals(FILES + "page.html", entries.get(0).sUrl);
	}

	@Test
	public void photoGalleryShowsThumbnailsAndOpensAPhoto() throws Exception {
		RootActivity root = startApp();
		PhotoGalleryActivity gallery = Robolectric.buildActivity(PhotoGalleryActivity.class, tap(root, 5)).setup().get();
		GridView grid = (GridView) gallery.findViewById(R.id.gridview);
		waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 2);
		assertEquals(2, grid.getAdapter().getCount());
		assertTrue(new File(gallery.getFilesDir(), "img_photo1.png_th.png").length() > 0);
		assertNotNull(((ImageView) grid.getChildAt(0)).getDrawable());

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent item = shadowOf(gallery).getNextStartedActivity();
		assertEquals(MarketItemActivity.class.getName(), item.getComponent().getClassName());
		assertEquals("6002", item.getStringExtra("itemid"));
		assertEquals(FILES + "photo2.png", item.getStringExtra("link"));
	}

	@Test
	public void audioDownloadsPlaysAndHasItsMenu() throws Exception {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// the player is given the descriptor of the downloaded file: name descriptors after it
		File downloaded = new File(RuntimeEnvironment.getApplication().getFilesDir(), "media_7001sample.mp3");
		DataSource.setFileDescriptorTransform((fd, offset) -> downloaded.getPath());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(downloaded.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));

		RootActivity root = startApp();
		AudioListActivity audio = Robolectric.buildActivity(AudioListActivity.class, tap(root, 6)).setup().get();
		ListView lv = rows(audio.getListView(), 2);
		assertEquals("Morning song", title(lv.getChildAt(0)));

		lv.getChildAt(0).findViewById(R.id.play_list).performClick();
		waitFor(() -> !players.isEmpty() && players.get(0).isPlaying());
		assertEquals(new File(DATA, "sample.mp3").length(), downloaded.length());
		assertEquals("Morning song", ((TextView) audio.findViewById(R.id.textTitlePlayer)).getText().toString());

		audio.findViewById(R.id.info_btn).performClick();
		Intent info = shadowOf(audio).getNextStartedActivity();
		assertEquals(MediaItemActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("7001", info.getStringExtra("itemid"));

		// the comment count opens the row's menu
		lv.getChildAt(0).findViewById(R.id.num_comments).performClick();
		pickInDialog(audio.getString(R.string.add_comment));
		Intent comment = shadowOf(audio).getNextStartedActivity();
		assertEquals(SwebShareBox.class.getName(), comment.getComponent().getClassName());
		assertEquals("7001", comment.getStringExtra("itemid"));
		lv.getChildAt(0).findViewById(R.id.num_comments).performClick();
		pickInDialog(audio.getString(R.string.shared));
		assertEquals(audio.getString(R.string.socialsharechooser_share), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void podcastListsTheFeedAtItsNewUrlAndPlaysAnEpisode() throws Exception {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILES + "sample.mp3"), new ShadowMediaPlayer.MediaInfo(3000, 0));

		RootActivity root = startApp();
		storeOldUrl(112, FILES + "feed.xml");
		AudioListActivity audio = Robolectric.buildActivity(AudioListActivity.class, tap(root, 11)).setup().get();
		ListView lv = rows(audio.getListView(), 2);
		assertEquals("Episode 2", title(lv.getChildAt(1)));

		lv.performItemClick(lv.getChildAt(1), 1, 1);
		waitFor(() -> !players.isEmpty() && players.get(0).isPlaying());
		audio.findViewById(R.id.info_btn).performClick();
		assertEquals("Our second show.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void videoIsDownloadedCopiedAndPlayed() throws Exception {
		RootActivity root = startApp();
		VideoListActivity videos = Robolectric.buildActivity(VideoListActivity.class, tap(root, 7)).setup().get();
		ListView lv = rows(videos.getListView(), 2);
		assertEquals("Shop tour", title(lv.getChildAt(0)));

		lv.performItemClick(lv.getChildAt(0), 0, 0);
		waitFor(() -> shadowOf(videos).peekNextStartedActivity() != null);
		Intent show = shadowOf(videos).getNextStartedActivity();
		File copy = new File(show.getStringExtra("link"));
		assertEquals(new File(android.os.Environment.getExternalStorageDirectory(), "Android/data/com.WelteDex/cache/media_8001.mp4"), copy);
		assertEquals(new File(DATA, "sample.mp4").length(), copy.length());

		VideoShowActivity player = Robolectric.buildActivity(VideoShowActivity.class, show).setup().get();
		VideoView video = (VideoView) player.findViewById(R.id.videoview);
		assertEquals(copy.getPath(), shadowOf(video).getVideoPath());
		assertTrue(video.isPlaying());
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		assertFalse(player.isFinishing());
	}
}
