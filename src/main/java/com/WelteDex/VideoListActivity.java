/*
 * Lists the media items stored for one button and plays them. Rows are read from the database
 * through a cursor and bound by a custom binder. A tap on a row or its play toggle runs playMP3,
 * which downloads the item's link into internal storage on a background thread when no cached copy
 * exists. The finished file is copied out with SwebAppsUtility and handed to VideoShowActivity as
 * a file path. playMP3 stores itemidSelected and sExtension before any download starts, and
 * returnRes reads them back on the UI thread when the download ends. A long press opens a context
 * menu to share, comment on, or show details of an item.
 */
package com.WelteDex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class VideoListActivity extends ListActivity {
	public static swebappsDbHelper Db = null;

	private ProgressDialog m_ProgressDialog = null;
	private Activity oActivity;

	/**
	 * These static fields are filled from the launching intent and read later by infoVideo. Every
	 * instance shares them, so the most recently created list's values are the ones in effect.
	 */
	public static String button_id = "";
	public static String app_id = "";
	public static String sColor = "";
	public static String sPhoto = "";
	public static String button_name = "";
	public static String type = "";

	public SwebAppsUtility oUtility;
	/**
	 * Id of the item most recently passed to playMP3; returnRes rebuilds the cached file name from
	 * it.
	 */
	private String itemidSelected;

	/**
	 * Last three characters of the link being played, used as the cached file's extension.
	 */
	private String sExtension = "";
	/**
	 * Starts at the int default 0, so the first row tap clears the background of position 0 if
	 * that row is visible.
	 */
	private int positionSelected;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		oActivity = this;
		setContentView(R.layout.list);

		Bundle extras = getIntent().getExtras();
		// Without extras nothing below runs: no title, background or adapter is set.
		if (extras != null) {

			button_id = (extras.getString("id_button") != null ? extras
					.getString("id_button") : "nothing passed in");
			app_id = (extras.getString("app_id") != null ? extras
					.getString("app_id") : "nothing passed in");

			button_name = (extras.getString("button_name") != null ? extras
					.getString("button_name") : "");

			type = (extras.getString("type") != null ? extras
					.getString("type") : "");
			// Color falls back to "000000", so with extras present the parseColor below gets a
			// value unless an empty string was passed in.
			sColor = (extras.getString("color") != null ? extras
					.getString("color") : "000000");
			sPhoto = (extras.getString("photo") != null ? extras
					.getString("photo") : "");

			setTitle(button_name);

			RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.RootLayout);

			if (!sColor.equals("")) {
				rootLayout.setBackgroundColor(Color.parseColor("#" + sColor));
			}
			// The photo background replaces the color set just above.
			if (!sPhoto.equals("")) {
				Drawable drawable = Drawable.createFromPath("/data/data/com.WelteDex/files/background");
				rootLayout.setBackgroundDrawable(drawable);
			}

			oUtility = new SwebAppsUtility();

			// Only the title column is mapped to a view; the binder below fills each row itself.
			int[] displayViews = new int[] { R.id.itemlist };
			String[] displayFields = new String[] { "title" };

			// Display the Context menu
			getListView().setOnCreateContextMenuListener(
					new View.OnCreateContextMenuListener() {
						public void onCreateContextMenu(ContextMenu menu,
								View v, ContextMenu.ContextMenuInfo menuInfo) {
							// Inflate the Context Menu
							MenuInflater menuInflater = getMenuInflater();
							// The entries in menu_media are handled in onContextItemSelected.
							menuInflater.inflate(R.menu.menu_media, menu);
							menu.setHeaderTitle(getString(R.string.videoitem));
						}
					});

			if (button_id != "") {
				// The list is filled with the rows stored for this button id.
				swebappsDbHelper Db = new swebappsDbHelper();
				Db.OpenDataBase();
				Cursor eventcusor = Db.CursorAllRowsItem(button_id);
				// Get a cursor with all videos
				SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
						R.layout.itemaudio, eventcusor, displayFields,
						displayViews);
				// The binder does the whole row's binding itself and returns true, so the adapter
				// applies no default binding of the title column.
				adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

					public boolean setViewValue(final View view,
							final Cursor cursor, final int columnIndex) {

						String sUrl;
						String sTitle;
						String sItemid;
						final View oViewItem = view;
						// Reads the link, title and item id from fixed column positions;
						// infoVideo, onListItemClick and onContextItemSelected read the same
						// positions.
						sUrl = cursor.getString(8);
						sTitle = cursor.getString(2);
						sItemid = cursor.getString(5);

						TextView txtTitle = (TextView) view
								.findViewById(R.id.textTitle);
						txtTitle.setText(sTitle);

						ToggleButton btnPlaySong = (ToggleButton) view
								.findViewById(R.id.play_list);
						if (btnPlaySong != null) {
							btnPlaySong
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// The play toggle starts the same download or playback
											// path as tapping the row, but without moving the blue
											// highlight.
											playMP3(sTitle, sUrl, sItemid);
										}
									});
						}

						ToggleButton btnNumComments = (ToggleButton) view
								.findViewById(R.id.num_comments);
						if (btnNumComments != null) {
							// The comment count is set as the plain, on and off text, so toggling
							// the button never changes its label.
							String num = cursor.getString(9);
							btnNumComments.setText(num);
							btnNumComments.setTextOn(num);
							btnNumComments.setTextOff(num);
							btnNumComments.setTag(sItemid);
							btnNumComments
									.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											// Tapping the count opens the row's context menu
											// instead of toggling anything.
											oViewItem.showContextMenu();
										}
									});

						}

						return true;
					}

				});

				setListAdapter(adapter);
				Db.CloseDatabase();
			}
			getListView().setTextFilterEnabled(true);
			// The cache color hint matches the background color, so list scrolling draws with the
			// same color.
			getListView().setCacheColorHint(Color.parseColor("#" + sColor));
		}
	}

	@SuppressWarnings("deprecation")
	private void infoVideo(int ipos) {
		String sUrl;
		String sTitle;
		String itemid;
		String numcomment;
		String bookmark = "";

		// The cursor comes back from the adapter already moved to row ipos.
		Cursor cursor = (Cursor) getListView().getAdapter().getItem(ipos);
		sUrl = cursor.getString(8);
		sTitle = cursor.getString(2);
		itemid = cursor.getString(5);
		numcomment = cursor.getString(9);

		// The item screen gets the item's title as its button name, catid "0", and an empty
		// bookmark.
		Intent intent = new Intent(this.getBaseContext(),
				MediaItemActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("id_button", button_id);
		bundle.putString("app_id", app_id);
		bundle.putString("catid", "0");
		bundle.putString("type", type);
		bundle.putString("itemid", itemid);
		bundle.putString("button_name", sTitle);
		bundle.putString("bookmark", bookmark);
		bundle.putString("numcomment", numcomment);
		bundle.putString("photo", sPhoto);
		bundle.putString("color", sColor);
		bundle.putString("link", sUrl);
		intent.putExtras(bundle);
		this.startActivity(intent);

	}

	private void playMP3(final String title, String sFile,String itemid) {
		// Returns at once when itemid is the same object as the id stored on the last call;
		// otherwise it records the new id before doing anything else.
		if (this.itemidSelected != itemid){
			this.itemidSelected = itemid;
			try {
				sExtension = sFile.substring(sFile.length() - 3, sFile.length());
			} catch (StringIndexOutOfBoundsException ae) {
				sExtension = "";
				AlertDialog alertDialog;
				alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setTitle("Error");
				alertDialog.setMessage("Corrupt File");
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertDialog.show();
				ae.printStackTrace();
			}
			if (!sExtension.equals("")) {
				final String sTempFile = sFile;
				
				// The cache name joins the id and the extension; item 42 with "mp4" becomes
				// media_42.mp4 in the app's files directory.
				final File fileVideo = new File(getFilesDir(),
						"media_" + itemid + "." + sExtension);
				// A missing or zero-length file is downloaded off the UI thread behind a progress
				// dialog; otherwise the cached copy is played at once.
				if (!fileVideo.exists() || fileVideo.length() == 0) {
					m_ProgressDialog = ProgressDialog.show(this,
							getString(R.string.pleasewait),
							getString(R.string.retrievingdata), true);
					Runnable updater = new Runnable() {
						public void run() {
							try {
								startDownload(sTempFile, fileVideo);
							} catch (final IOException e) {
								// The alert is shown on the UI thread, and nothing is played.
								runOnUiThread(new Runnable() {
									public void run() {
										m_ProgressDialog.dismiss();
										AlertDialog alertDialog;
										alertDialog = new AlertDialog.Builder(
												VideoListActivity.this).create();
										alertDialog
												.setTitle(getString(R.string.add_bookmark));
										alertDialog
												.setMessage("error save data in phone"
														+ e.getMessage());
										alertDialog.setButton("OK",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
													}
												});
										alertDialog.show();
									}
								});

								e.printStackTrace();
							}

						}

					};
					// The download runs on its own thread so the network read does not block the
					// UI thread.
					Thread thread = new Thread(null, updater,
							"MagentoBackground");
					thread.start();
				} else {
					// The cached file is copied out by the utility, and the path it returns is
					// passed with type "0", which VideoShowActivity treats as a file path rather
					// than a URI.
					final String sCopied = oUtility.CopyFileToExternalStorage(
							"media_" + itemid + "." + sExtension,
							VideoListActivity.this);
					Intent intent = new Intent(getApplicationContext(), VideoShowActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("link", sCopied);
					bundle.putString("type", "0");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Runs on the UI thread after a download succeeds. It reads itemidSelected and sExtension when
	 * it runs, so it plays whichever item those fields name at that moment.
	 */
	private Runnable returnRes = new Runnable() {
		public void run() {
			if (m_ProgressDialog.isShowing()) {
				m_ProgressDialog.dismiss();
			}
			final String sFile = oUtility.CopyFileToExternalStorage(
					"media_" + itemidSelected + "." + sExtension,
					oActivity);
			Intent intent = new Intent(getApplicationContext(), VideoShowActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("link", sFile);
			bundle.putString("type", "0");
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	/**
	 * Runs on the background thread. It streams the URL into a temporary file in the files
	 * directory, then copyFile writes it to fileVideo, so fileVideo is written only after the
	 * whole body has arrived.
	 */
	public void startDownload(String mediaUrl, File fileVideo)
			throws IOException {

		URL url = new URL(mediaUrl);
		URLConnection cn = url.openConnection();
		cn.connect();
		InputStream stream = cn.getInputStream();
		if (stream == null) {
			Log.e(getClass().getName(),
					"Unable to create InputStream for mediaUrl:" + mediaUrl);
		}

		// Each call gets a uniquely named temp file, which is deleted after the copy.
		File downloadingMediaFile = File.createTempFile("downloadingMedia",
				".dat", getFilesDir());

		FileOutputStream out = new FileOutputStream(downloadingMediaFile);

		// Reads in 16 KB chunks until read returns zero or less, which includes the end-of-stream
		// value -1.
		byte buf[] = new byte[16384];
		int totalBytesRead = 0, incrementalBytesRead = 0;
		do {
			int numread = stream.read(buf);
			if (numread <= 0) {
				break;
			}
			out.write(buf, 0, numread);
			totalBytesRead += numread;
			incrementalBytesRead += numread;
			/*
			 * You could add this as a parameter to publishProgress() and add
			 * this info to notification to tell user how much of a file is
			 * downloaded. totalBytesRead can be used to figure out how much of
			 * the file has been downloaded.
			 */
		} while (true);
		out.close();
		oUtility.copyFile(downloadingMediaFile, fileVideo);
		downloadingMediaFile.delete();
		stream.close();
		// Reached only when every step above succeeded; any IOException skips it and goes to the
		// caller's alert.
		runOnUiThread(returnRes);
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Get the item that was clicked
		String sUrl;
		String sTitle;
		String sItemid;

		// The highlighted row's view is found from the first visible position; it is absent
		// once scrolled out of sight.
		View vSelected = l.getChildAt(positionSelected - l.getFirstVisiblePosition());
		// Example: with positionSelected 7 and the first visible position 5, the old row is child
		// 2.
		if (positionSelected > -1 && vSelected != null){
			vSelected.setBackgroundColor(Color.TRANSPARENT);
		}
		
		positionSelected = position;
		
		Cursor cursor = (Cursor) l.getAdapter().getItem(position);
		sUrl = cursor.getString(8);
		sTitle = cursor.getString(2);
		sItemid = cursor.getString(5);
		// Marks the tapped row blue; the next tap clears it through positionSelected.
		v.setBackgroundColor(Color.BLUE);
		playMP3(sTitle, sUrl,sItemid);
	}

	@Override
	public boolean onContextItemSelected(MenuItem aItem) {
		boolean bRes = true;
		String sLink = "";
		// get who we clicked on
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();
		// The menu's info position locates the row's cursor, and every action reads its fields
		// from that cursor.
		Cursor cursor = (Cursor) getListAdapter().getItem(info.position);
		sLink = cursor.getString(8);
		String itemid = cursor.getString(5);
		String title = cursor.getString(2);

		switch (aItem.getItemId()) {

		case R.id.item_shared:
			// Subject is the text_subject string, a space, then the title; the message adds the
			// row's column-3 text on a second line.
			String subjectSocial = getString(R.string.text_subject) + " "
					+ title;

			String messageSocial = subjectSocial + "\n"
			+ cursor.getString(3);
			
			SwebAppsUtility.shareItem(this, subjectSocial, messageSocial, sLink, subjectSocial);
			
			break;

		case R.id.item_AddComment:
			// The comment screen receives only the title and item id.
			Intent intent = new Intent(getApplicationContext(), SwebShareBox.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", title);
			bundle.putString("itemid", itemid);
			intent.putExtras(bundle);
			startActivity(intent);
			break;

		case R.id.item_info:
			infoVideo(info.position);
			break;

		default:
			// Any other menu item is passed to the base class's options handler, and its result is
			// returned.
			bRes = super.onOptionsItemSelected(aItem);
			break;
		}
		return bRes;

	}

}
