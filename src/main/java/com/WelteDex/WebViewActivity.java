/*
 * Opens the link of a tapped button by handing its URL to whatever app handles it, and offers menu
 * actions for the embedded WebView. onCreate copies the button's extras into fields, and for
 * button types 1, 18 and 26 replaces the link with the URL stored in the local database for that
 * button id. It then fires an ACTION_VIEW intent right away. The fields are static, so every
 * instance shares the values of the button opened last.
 */
package com.WelteDex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;

public class WebViewActivity extends Activity {

	/**
	 * Static, so these keep the previous button's values when a later launch has no extras.
	 */
	public static String button_id="",app_id="",button_name="",type="";
	WebView mWebView;
	String url="";
	final Activity activity = this;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.webview);
		mWebView = (WebView) findViewById(R.id.webview);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A missing id or app id becomes the text "nothing passed in", while name, type and
			// link fall back to the empty string.
			button_id = extras.getString("id_button")!=null?extras.getString("id_button"):"nothing passed in";
			app_id=extras.getString("app_id")!=null?extras.getString("app_id"):"nothing passed in";
			button_name=extras.getString("button_name")!=null?extras.getString("button_name"):"";
			type=extras.getString("type")!=null?extras.getString("type"):"";
			url=extras.getString("link")!=null?extras.getString("link"):"";

		}
		
		setTitle(button_name);
		
		// For these button types the target URL is stored in the local database
		if(Integer.valueOf(type)==1 || Integer.valueOf(type)==18 || Integer.valueOf(type)==26) {
			// The row is looked up by button id, and a row without a URL leaves url empty rather
			// than keeping the link extra.
			swebappsDbHelper Db = new swebappsDbHelper();
		Db.OpenDataBase();
		swebappsDbHelper.RowUrl rowUrl;
		rowUrl=Db.fetchRowUrl("id_button", button_id);
		if(rowUrl.url!=null)
			url=rowUrl.url;
		else
			url="";
		// The database is closed right after the single read, before the intent is built.
		Db.CloseDatabase();
		}
		
			// onCreate does not load mWebView, so the page opens in the app that handles
			// ACTION_VIEW for this URI.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(url));
			startActivity(browserIntent);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Returning true makes the menu_web items visible.
		inflater.inflate(R.menu.menu_web, menu);
		return true;

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The return value tells the framework whether the item was handled here.
		boolean flag=false;
		switch (item.getItemId()) {
		case R.id.item_Home:
			if(url!=null){
				flag=true;
				// Home reloads the button's URL inside the embedded WebView.
				mWebView.loadUrl(url);
			}
			break;
		case R.id.item_Back:
			flag=true;
			mWebView.goBack();
			break;
			case R.id.item_Chrome:
			if(url!=null){
				flag=true;
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				startActivity(browserIntent);
			}
			break;
		default:
			// Ids not handled here go to the default handler.
			flag = super.onOptionsItemSelected(item);
			break;
		}

		return flag;
	}
}
