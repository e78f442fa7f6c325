/*
 * Shows one item as two tabs, info and comments, each started with the same extras for button,
 * app, category, type and item. The launch extras are stored in static fields, which the menu
 * later uses to share the item's link or to open a comment form. The comments tab label shows the
 * comment count passed in. selectStatus switches back to the first tab through the static tab
 * host, so it only works after onCreate has run.
 */
package com.WelteDex;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class MediaItemActivity extends TabActivity {
	private SwebAppsUtility oUtility;

	public static swebappsDbHelper Db = null;
	public static String app_id = "";
	public static String button_id = "";
	public static String button_name = "";
	public static String catid = "";
	public static String itemid = "";
	public static String type = "";
	public static String bookmark = "";
	public static String numcomment = "";

	public static String sColor = "";
	public static String sPhoto = "";
	private static String sLink = "";

	private static TabHost tabHost;

	/**
	 * tabHost is assigned in onCreate; calling this before then throws NullPointerException.
	 */
	public static void selectStatus() {
		tabHost.setCurrentTab(0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market);

		oUtility = new SwebAppsUtility();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			button_id = (extras.getString("id_button") != null) ? extras
					.getString("id_button") : "";
			app_id = (extras.getString("app_id") != null) ? extras
					.getString("app_id") : "";
			button_name = (extras.getString("button_name") != null) ? extras
					.getString("button_name") : "";
			catid = (extras.getString("catid") != null) ? extras
					.getString("catid") : "";
			itemid = (extras.getString("itemid") != null) ? extras
					.getString("itemid") : "";
			type = (extras.getString("type") != null) ? extras
					.getString("type") : "";
			bookmark = (extras.getString("bookmark") != null) ? extras
					.getString("bookmark") : "";
			// The count is shown in the comments tab label, for example the comments text followed
			// by " (3)".
			numcomment = (extras.getString("numcomment") != null) ? extras
					.getString("numcomment") : "0";

			sColor = (extras.getString("color") != null) ? extras
					.getString("color") : "";
			sPhoto = (extras.getString("photo") != null) ? extras
					.getString("photo") : "";
			sLink = (extras.getString("link") != null) ? extras
					.getString("link") : "";

		} else
			return;

		setTitle(button_name);

		if (sLink == null)
			sLink = "";

		Resources res = getResources(); // Resource object to get Drawables
		tabHost = getTabHost(); // The activity TabHost
		TabWidget tabWidget = tabHost.getTabWidget();
		TabHost.TabSpec spec; // Reusable TabSpec for each tab
		Intent intent; // Reusable Intent for each tab

		// The same bundle is attached to both tab intents, so the comments tab receives exactly
		// the info tab's five extras.
		intent = new Intent().setClass(this, ItemInfo.class);
		Bundle bundle = new Bundle();
		bundle.putString("id_button", button_id);
		bundle.putString("app_id", app_id);
		bundle.putString("catid", catid);
		bundle.putString("type", type);
		bundle.putString("itemid", itemid);

		intent.putExtras(bundle);
		spec = tabHost
				.newTabSpec("info")
				.setIndicator(getString(R.string.info),
						res.getDrawable(R.drawable.tab_photo))
				.setContent(intent);

		tabHost.addTab(spec);

		intent = new Intent().setClass(this, ItemComments.class);
		intent.putExtras(bundle);
		spec = tabHost
				.newTabSpec("comments")
				.setIndicator(
						getString(R.string.comments) + " (" + numcomment + ")",
						res.getDrawable(R.drawable.tab_history))
				.setContent(intent);

		tabHost.addTab(spec);

		// style tabs
		for (int i = 0; i < tabWidget.getTabCount(); ++i) {

			TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(
					android.R.id.title);
			tv.setTextColor(getResources().getColorStateList(
					R.color.tab_color_list));
		}
		
		RelativeLayout tlyl = (RelativeLayout) findViewById(R.id.RootLayout);
		// An empty color extra keeps the layout's background; any other value must be a valid hex
		// string, as parseColor throws on bad input.
		if (!sColor.equals("")) {
			int currentColor = Color.parseColor("#" + sColor);
			tlyl.setBackgroundColor(currentColor);
		}
		
		// A photo extra lays the stored background file over any color set above.
		if (!sPhoto.equals("")) {
			Drawable d = Drawable.createFromPath("/data/data/com.WelteDex/files/background");
			tlyl.setBackgroundDrawable(d);
		}
	}

	/**
	 * Returns whatever URL.getContent yields for the address, often a stream. A bad address throws
	 * MalformedURLException, and read failures throw IOException.
	 */
	public Object fetch(String address) throws MalformedURLException,IOException {
		URL url = new URL(address);

		Object content = url.getContent();
		return content;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_news, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isReturn;
		switch (item.getItemId()) {
		case R.id.item_shared:

			String subject = getString(R.string.text_subject) + " "
					+ button_name;
			// The subject, the button text followed by the item's title, is passed in three places
			// along with the link.
			SwebAppsUtility.shareItem(this, subject, subject, sLink, subject);
			isReturn = super.onOptionsItemSelected(item);
			break;
		case R.id.item_AddComment:
			
			// The comment form gets the item's title and id.
			Intent intent = new Intent(getApplicationContext(), SwebShareBox.class);

			Bundle bundle = new Bundle();
			bundle.putString("title", button_name);
			bundle.putString("itemid", itemid);
			intent.putExtras(bundle);

			startActivity(intent);
			
			isReturn = true;
			break;
		default:
			isReturn = super.onOptionsItemSelected(item);
		}
		return isReturn;
	}
}
