/*
 * Reads the item's title and id from the extras and titles the screen with the former; on Post it
 * sends the typed text with the anonymous commenter name on a background thread. Whether the post
 * works or throws, the thread then closes the screen on the UI thread, and Cancel closes it
 * without sending.
 */
package com.WelteDex;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

/**
 * Lets the user write a comment for an item and posts it to the builder server.
 */
public class SwebShareBox extends Activity {
	static final String TAG = SwebShareBox.class.getSimpleName();

	private String title = "";
	private String itemid = "";
	private EditText txtComment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.swebsharebox);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Missing extras leave both values empty, so the screen title is empty and the post
			// carries an empty item id.
			title = (extras.getString("title") != null) ? extras.getString("title") : "";
			itemid = (extras.getString("itemid") != null) ? extras.getString("itemid") : "";
		}
		setTitle(title);

		txtComment = (EditText) findViewById(R.id.txtComment);
		Button btnPost = (Button) findViewById(R.id.btnPost);
		Button btnCancel = (Button) findViewById(R.id.btnCancel);

		btnPost.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Read on the UI thread, before the background thread starts, so that thread never
				// touches the view.
				final String sComment = txtComment.getText().toString();
				// An empty comment posts nothing and keeps the box open.
				if (sComment.equals(""))
					return;
				final String sCommentor = getString(R.string.anonymous);
				new Thread() {
					public void run() {
						try {
							Map<String, String> params = new HashMap<String, String>();
							params.put("itemid", itemid);
							params.put("commentor", sCommentor);
							params.put("comment", sComment);
							new SwebAppsUtility().postForm("http://www.builder.example/api/recordcomment.php", null, params);
						} catch (Exception e) {
							Log.e(TAG, "comment not posted", e);
						}
						// finish runs on the UI thread only after the request has returned or
						// failed.
						runOnUiThread(new Runnable() {
							public void run() {
								finish();
							}
						});
					}
				}.start();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
