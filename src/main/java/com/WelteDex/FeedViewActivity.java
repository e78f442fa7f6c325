/*
 * Shows a feed entry in a WebView. When the entry has message text, that text is wrapped in a
 * small HTML page; otherwise the passed link is loaded directly. onCreate reads the intent extras
 * into the static title and text fields and the link field, then sets up the page. The options
 * menu reuses those same values to share the entry, redisplay the text, go back, open the link in
 * another app or start a comment screen.
 */
package com.WelteDex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class FeedViewActivity extends Activity {
	
	
	
	WebView mWebView;

	/**
	 * Static, so these are shared by every instance; when an intent carries no extras, the title
	 * and text left by the previous instance are shown again.
	 */
	public static String button_name = "";
	public static String stext = "";
	String url = "";
	final Activity activity = this;

/********* CALLED WHEN OPENING THE ACTIVITY ********/
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        Bundle extras = getIntent().getExtras(); 
        if (extras != null) {
        	button_name = extras.getString("button_name")!=null?extras.getString("button_name"):"";	    
            stext = extras.getString("message")!=null?extras.getString("message"):""; 
            url = extras.getString("link")!=null?extras.getString("link"):"";
        }
        
        this.setTitle(button_name);

        mWebView = (WebView) findViewById(R.id.webview);
        // Each progress callback sets the loading title, and only the final call with 100 puts the
        // entry name back.
        mWebView.setWebChromeClient(new WebChromeClient() {
          public void onProgressChanged(WebView view, int progress) {

            // Activities and WebViews measure progress with different scales.
            // The progress meter will automatically disappear when we reach 100%
        	activity.setTitle(getString(R.string.loading));
            // For example, a WebView progress of 42 becomes 4200 on the activity's 0 to 10000
            // scale.
            activity.setProgress(progress * 100);
            if (progress == 100){
                activity.setTitle(button_name);
            }
          }
        });

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.setInitialScale(1);

	    // The link is passed as both base URL and history URL, so relative links inside the
	    // message text resolve against it.
	    if (!stext.equals(""))
	    	mWebView.loadDataWithBaseURL(
	    			url, "<html><head><meta name = 'viewport' content = 'initial-scale = 1.0, user-scalable = no, width = 212'/></head><body style='font-size:large;margin:5px;'><div>" + stext + "</div></body></html>", "text/html", "utf-8",
					url);
	    else
	    	mWebView.loadUrl(url);
	    
    }
	
/********* MENU ********/	
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater= getMenuInflater();
        inflater.inflate(R.menu.menu_feed, menu);
        return true;
    }
	
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        boolean retValue;
	 
	        switch(item.getItemId()) {
	        case R.id.item_shared:
	        	SwebAppsUtility.shareItem(this, button_name, stext, "");
	            retValue = true;
	            break;
	        case R.id.item_Home:
            	// Redisplays the message text even when the page was first opened from the link,
            	// with different margins from the first load.
            	mWebView.loadDataWithBaseURL(
            			url, "<html><head><meta name = 'viewport' content = 'initial-scale = 1.0, user-scalable = no, width = 212'/></head><body style='font-size:large;margin-top:0px;margin-left:0px'><div>" + stext + "</div></body></html>", "text/html", "utf-8",
    					url);
            	retValue = true;
            	break;
	        case R.id.item_Back:mWebView.goBack();
	    		retValue = true;
	    		break;
	        // Hands the link to whatever app handles a view intent, outside this WebView.
	        case R.id.item_Chrome:Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    		startActivity(i);
	    		retValue = true;
	    		break;
	        // The comment screen receives only the entry title and an empty item id.
	        case R.id.item_AddComment:Intent intent = new Intent(getApplicationContext(),SwebShareBox.class);
	    	  	Bundle bundle = new Bundle();
		    	bundle.putString("title", button_name);
		    	bundle.putString("itemid", "");
		    	intent.putExtras(bundle);
		    	startActivity(intent);
		    	retValue = true;
		    	break;
	        default:retValue = super.onOptionsItemSelected(item);
	            break;
	        }
	 
	        return retValue;
	    }
}
