/*
 * Shows a title and message text taken from extras; missing keys become empty strings, and with no
 * extras both stay null.
 */
package com.WelteDex;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MessageActivity extends Activity {
	private String button_name;
	private String message;
	private TextView txtMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			button_name = (extras.getString("button_name") != null) ? extras
					.getString("button_name") : "";
			message = (extras.getString("message") != null) ? extras
					.getString("message") : "";
		}

		setTitle(button_name);
		txtMessage = (TextView) findViewById(R.id.textMessage);
		txtMessage.setText(message);
	}
}
