/*
 * Lists the entries of a feed for a button. onCreate reads its extras into static fields, looks up
 * the button's feed URL in the URLS table and starts a background thread running getPodcast. That
 * method fetches the entries through SwebAppsUtility and posts returnRes to the UI thread, which
 * copies them into the adapter and dismisses the progress dialog. Tapping an entry opens
 * FeedViewActivity with its link; the long-press menu shares it, opens SwebShareBox or shows its
 * details.
 */
package com.WelteDex;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class FeedListActivity extends ListActivity {

	static final String TAG = FeedListActivity.class.getSimpleName();

	/**
	 * Static, so the values survive between launches. A missing id_button or app_id key becomes
	 * "nothing passed in".
	 */
	public static String button_id = "", app_id = "", button_name = "", type = "";

	public static String sColor = "";
	public static String sPhoto = "";

	private String sUrl;
	public SwebAppsUtility oUtility;

	public static swebappsDbHelper Db = null;

	/**
	 * The adapter keeps the first list given to it. getPodcast later points this field at the
	 * fetched list, and returnRes copies those items into the adapter's list, so both hold the
	 * same entries in the same order.
	 */
	private ArrayList<SwebPodcast> Podcast;
	private ProgressDialog m_ProgressDialog = null;
	private OrderAdapter m_adapter;
	private Runnable oLoading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list);
		
		Bundle extras = getIntent().getExtras();
		// With no extras at all, no URL is looked up and no list loads.
		if (extras != null) {
			button_id = (extras.getString("id_button") != null) ? extras
					.getString("id_button") : "nothing passed in";
			app_id = (extras.getString("app_id") != null) ? extras
					.getString("app_id") : "nothing passed in";
			button_name = (extras.getString("button_name") != null) ? extras
					.getString("button_name") : "";
			type = (extras.getString("type") != null) ? extras
					.getString("type") : "";
			sColor = (extras.getString("color") != null) ? extras
					.getString("color") : "";
			sPhoto = (extras.getString("photo") != null) ? extras
					.getString("photo") : "";

			setTitle(button_name);

			RelativeLayout tlyl = (RelativeLayout) findViewById(R.id.RootLayout);
			if (!sColor.equals("")) {
				tlyl.setBackgroundColor(Color.parseColor("#" + sColor));
			}

			if (!sPhoto.equals("")) {

				Drawable d;
				d = Drawable.createFromPath("/data/data/com.WelteDex/files/background");

				tlyl.setBackgroundDrawable(d);

			}

			oUtility = new SwebAppsUtility();

            if (!"".equals(button_id)){
			    // This local Db hides the static field of the same name.
			    swebappsDbHelper Db = new swebappsDbHelper();
			    Db.OpenDataBase();
			    swebappsDbHelper.RowUrl row = Db.fetchRowUrl("id_button",
					button_id);
			    sUrl = row.url;
			    Db.CloseDatabase();

			    Podcast = new ArrayList<SwebPodcast>();

			    // register the ListView for Context menu
			    getListView().setOnCreateContextMenuListener(
					new View.OnCreateContextMenuListener() {

					    @Override
					    public void onCreateContextMenu(ContextMenu menu,
							View v, ContextMenu.ContextMenuInfo menuInfo) {
						MenuInflater inflater = getMenuInflater();
						inflater.inflate(R.menu.menu_media, menu);
						menu.setHeaderTitle(getString(R.string.mediaitem));
					    }
					});

 			    this.m_adapter = new OrderAdapter(this, R.layout.categories,
					Podcast);
			    setListAdapter(this.m_adapter);

			    oLoading = new Runnable() {
				    @Override
				    public void run() {
					    getPodcast();
				    }
			    };

			    // The fetch runs off the UI thread. returnRes is posted to the UI thread and
			    // cannot run until onCreate returns, so m_ProgressDialog is already assigned when
			    // it dismisses it.
			    Thread thread = new Thread(null, oLoading, "MagentoBackground");
			    thread.start();
			    m_ProgressDialog = ProgressDialog
					.show(FeedListActivity.this, getString(R.string.pleasewait),
							getString(R.string.retrievingdata), true);
            }

			getListView().setTextFilterEnabled(true);

			if (!sColor.equals("")) {
				// Sets the list's cache color hint to the same color as the background.
				getListView().setCacheColorHint(Color.parseColor("#" + sColor));
			}

		}
	}

	/**
	 * A negative position is ignored; otherwise the entry's title and comments are shown in a
	 * dialog.
	 */
	private void infoPodcast(int iPos) {
		if (iPos >= 0) {
			SwebPodcast selection = Podcast.get(iPos);
			AlertDialog ad = new AlertDialog.Builder(this).create();

			ad.setTitle(selection.sTitle);
			ad.setMessage(selection.sComments);
			ad.setButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			ad.show();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Indexes Podcast, which after loading matches the adapter row for row.
		SwebPodcast selection = Podcast.get(position);
		// An entry with an empty link gets an "unavailable" alert instead of opening the viewer.
		if (!"".equals(selection.sUrl)) {
			Intent intent = new Intent(getBaseContext(),
					FeedViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("button_name", selection.sTitle);
			bundle.putString("link", selection.sUrl);
			bundle.putString("message", selection.sComments);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			AlertDialog ad = new AlertDialog.Builder(this).create();
			ad.setTitle("Sorry");
			ad.setMessage("Feed Unavailable");
			ad.setButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			ad.show();
		}
	}

	private void getPodcast() {

		try {
			// On an exception the field keeps the empty list made in onCreate.
			Podcast = oUtility.GetXmlPodcastFromUrl(sUrl, this);
		} catch (Exception e) {
			Log.e(TAG, "Exception when reading RSS feed: ", e);
			// A failed fetch is only logged, so returnRes still dismisses the dialog.
		}

		// The adapter and dialog are touched only on the UI thread, so the result is handed over
		// with runOnUiThread.
		runOnUiThread(returnRes);
	}

	private Runnable returnRes = new Runnable() {

		public void run() {

			// Each fetched entry is added through the adapter, so it lands in the list the adapter
			// displays.
			if (Podcast != null && Podcast.size() > 0) {
				m_adapter.notifyDataSetChanged();
				for (int i = 0; i < Podcast.size(); i++)
					m_adapter.add(Podcast.get(i));
			}
			m_ProgressDialog.dismiss();
			m_adapter.notifyDataSetChanged();
		}
	};

	@Override
	public boolean onContextItemSelected(MenuItem aItem) {
		boolean regv = true;
		// info.position is the row that was long-pressed.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) aItem
				.getMenuInfo();
		SwebPodcast selection = (SwebPodcast) getListAdapter().getItem(
				info.position);
		String sLink = selection.sUrl;
		// itemid is never filled, so SwebShareBox always receives an empty string.
		String itemid = "";

		String itemname = selection.sTitle;
		// Body text: the text_subject string followed directly by the title, a newline and the
		// comments.
		String sTexto = getString(R.string.text_subject) + itemname + "\n"
				+ selection.sComments;

		switch (aItem.getItemId()) {

		case R.id.item_shared:

			String subject = getString(R.string.text_subject) + " " + itemname;
			SwebAppsUtility.shareItem(this, subject, sTexto, sLink, subject);

			break;

		case R.id.item_AddComment:

			Intent intent = new Intent(getApplicationContext(),
					SwebShareBox.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", itemname);
			bundle.putString("itemid", itemid);
			intent.putExtras(bundle);
			startActivity(intent);

			break;

		case R.id.item_info:

			infoPodcast(info.position);

			break;
		default:

			regv = super.onOptionsItemSelected(aItem);
		}

		return regv;
	}

	/**
	 * Reuses convertView when the list passes one and only inflates the row layout otherwise.
	 * items is the same list handed to super, so entries added through the adapter show up here.
	 */
	private class OrderAdapter extends ArrayAdapter<SwebPodcast> {

		private ArrayList<SwebPodcast> items;

		public OrderAdapter(Context context, int textViewResourceId,
				ArrayList<SwebPodcast> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.categories, null);
			}
			// Only the title is shown in each row.
			SwebPodcast o = items.get(position);
			if (o != null) {
				TextView tt = (TextView) v.findViewById(R.id.textTitle);
				if (tt != null) {
					tt.setText(o.sTitle);
				}

			}
			return v;
		}
	}

}
