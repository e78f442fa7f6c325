/*
 * Shows an empty list at once, then fetches the comments on a background thread and posts
 * returnRes to the UI thread, which copies them into the adapter. The fetch and returnRes share
 * the comments field, and the adapter is only changed on the UI thread.
 */
package com.WelteDex;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The comments tab of an item: lists the comments of the "itemid" extra from the builder server.
 * The tab also gets id_button, app_id, catid and type, which it does not need. The fetch runs off
 * the UI thread.
 */
public class ItemComments extends ListActivity {

	/**
	 * Stays empty when the extras or the itemid key are missing, and the fetch still runs with it.
	 */
	private String itemid = "";

	private ArrayList<SwebComment> comments;
	private OrderAdapter m_adapter;

	private Runnable returnRes = new Runnable() {
		public void run() {
			// A null result leaves the list empty, but the adapter is still told to refresh.
			if (comments != null) {
				for (int i = 0; i < comments.size(); i++)
					m_adapter.add(comments.get(i));
			}
			m_adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			itemid = (extras.getString("itemid") != null) ? extras.getString("itemid") : "";
		}

		m_adapter = new OrderAdapter(this, R.layout.itemcomments, new ArrayList<SwebComment>());
		setListAdapter(m_adapter);

		Thread thread = new Thread(null, new Runnable() {
			public void run() {
				comments = new SwebAppsUtility().GetXmlCommentFromUrl(itemid, ItemComments.this);
				runOnUiThread(returnRes);
			}
		}, "MagentoBackground");
		thread.start();
	}

	private class OrderAdapter extends ArrayAdapter<SwebComment> {

		public OrderAdapter(Context context, int textViewResourceId, ArrayList<SwebComment> items) {
			super(context, textViewResourceId, items);
		}

		/**
		 * Reuses a recycled row when the list passes one and inflates the itemcomments layout
		 * otherwise; a row missing either text view still gets the other one filled.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.itemcomments, null);
			}
			SwebComment o = getItem(position);
			if (o != null) {
				TextView tName = (TextView) v.findViewById(R.id.textName);
				TextView tComment = (TextView) v.findViewById(R.id.textComment);
				if (tName != null)
					tName.setText(o.sComentor);
				if (tComment != null)
					tComment.setText(o.sText);
			}
			return v;
		}
	}
}
