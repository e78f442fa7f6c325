/*
 * Shows the supersweb layout and, when its submit button is pressed, returns RESULT_OK to the
 * calling activity with an intent whose "appid" extra holds a fixed id, then closes.
 */
package com.WelteDex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class SuperActivity extends Activity{
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.supersweb);
		
		Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				selectApp("6139485");
				
			}
			
		});
	}
	private void selectApp(String id) {
		Intent data = new Intent();
		data.putExtra("appid", id);
		setResult(RESULT_OK,data);
		finish();
	}
}
