/*
 * Builds a dialog whose first rows are the activities that accept a plain-text ACTION_SEND, found
 * through the PackageManager, followed by one copy row. A tap on an app row sends the stored
 * subject and the text plus link straight to that activity; a tap on the last row puts the message
 * and link on the clipboard. share and copyToClipboard read the fields only when a row is tapped,
 * so the setters must run before that.
 */
package com.WelteDex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

/**
 * Share dialog: lists the apps that take plain text (ACTION_SEND) and a "copy to clipboard" row.
 */
public class SocialShareChooser {

	private Context context;
	private String message = "";
	private String subject = "";
	private String link = "";
	/**
	 * Used instead of message only for packages whose name contains "twitter"; the clipboard
	 * always gets message.
	 */
	private String twitterMessage = "";

	public SocialShareChooser(Context context) {
		this.context = context;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setTwitterMessage(String twitterMessage) {
		this.twitterMessage = twitterMessage;
	}

	public void showDialog() {
		final PackageManager pm = context.getPackageManager();
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		final List<ResolveInfo> apps = pm.queryIntentActivities(sendIntent, 0);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.socialsharechooser_share);
		builder.setAdapter(new ShareAdapter(apps, pm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Rows follow the adapter's order: with three apps, which 0 to 2 picks an app and
				// which 3 is the copy row.
				if (which < apps.size())
					share(apps.get(which));
				else
					copyToClipboard();
			}
		});
		builder.create().show();
	}

	private void share(ResolveInfo app) {
		String packageName = app.activityInfo.packageName;
		String text = message;
		// Twitter gets its own, shorter message when one is given.
		if (packageName.contains("twitter") && twitterMessage != null && !twitterMessage.equals(""))
			text = twitterMessage;

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// Naming the class sends straight to the chosen activity rather than to the system
		// chooser.
		intent.setClassName(packageName, app.activityInfo.name);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// The link is appended after a space, so an empty link leaves a trailing space.
		intent.putExtra(Intent.EXTRA_TEXT, text + " " + link);
		context.startActivity(intent);
	}

	private void copyToClipboard() {
		android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(message + " " + link);
		Toast.makeText(context, R.string.socialsharechooser_copied_to_clipboard, Toast.LENGTH_SHORT).show();
	}

	/**
	 * One row per app, then the copy row.
	 */
	private class ShareAdapter extends BaseAdapter {
		private List<ResolveInfo> apps;
		private PackageManager pm;

		public ShareAdapter(List<ResolveInfo> apps, PackageManager pm) {
			this.apps = apps;
			this.pm = pm;
		}

		public int getCount() {
			// One more than the app count, for the copy row; with no apps, only the copy row
			// shows.
			return apps.size() + 1;
		}

		public Object getItem(int position) {
			return position < apps.size() ? apps.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.socialsharechooser_row, null);
			}
			ImageView icon = (ImageView) v.findViewById(R.id.imagebutton);
			TextView label = (TextView) v.findViewById(R.id.text);
			if (position < apps.size()) {
				icon.setImageDrawable(apps.get(position).loadIcon(pm));
				label.setText(apps.get(position).loadLabel(pm));
			} else {
				// A recycled row may still hold an app icon, so the copy row clears it.
				icon.setImageDrawable(null);
				label.setText(R.string.socialsharechooser_copy_to_clipboard);
			}
			return v;
		}
	}
}
