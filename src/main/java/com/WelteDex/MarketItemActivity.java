/*
 * Shows one item in two tabs, its details and its comments, and offers menu actions to comment on,
 * share, bookmark or add the item to the cart. onCreate copies the intent extras into static
 * fields, builds both tab intents from one bundle, colors the tab labels and picks the starting
 * tab. The menu handlers then read these static fields, write bookmark and cart rows through
 * swebappsDbHelper, and pass the fields on to other screens. Because tabHost is static,
 * selectStatus can switch tabs from outside, but only after onCreate has assigned it.
 */
package com.WelteDex;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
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

public class MarketItemActivity extends TabActivity {
	
	public static swebappsDbHelper Db = null;
	
	public static String app_id    = "";
	public static String button_id = "";
	public static String button_name = "";
	public static String itemid = "";
	public static String catid = "";
	public static String type = "";
	/**
	 * Empty means the item has not been bookmarked yet; the add-bookmark action sets it to "1".
	 */
	public static String bookmark = "";
	/**
	 * The comment count shown in the comments tab label; it arrives as text and is only
	 * concatenated.
	 */
	public static String numcomment = "";
	public static String sColor = "000000";
	public static String sPhoto = "";
	/**
	 * The link is handed to the share action unchanged.
	 */
	private static String sLink;
	/**
	 * Index of the tab to open first, as a decimal string: "0" is the info tab and "1" the
	 * comments tab.
	 */
	private static String sTab;

	private SwebAppsUtility oUtility;

	private static TabHost tabHost;


	public static void selectStatus() {
		// Tab 0 is the info tab, the first one added in onCreate.
		tabHost.setCurrentTab(0);
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market);   
        
		oUtility = new SwebAppsUtility();

        Bundle extras = getIntent().getExtras(); 
        if(extras != null) {
        	button_id		= extras.getString("id_button") != null ? extras.getString("id_button") : "nothing passed in";
        	app_id			= extras.getString("app_id") != null ? extras.getString("app_id") : "nothing passed in";
        	button_name		= extras.getString("button_name") != null ? extras.getString("button_name") : "";
			catid			= extras.getString("catid") != null ? extras.getString("catid") : "";
        	itemid			= extras.getString("itemid") != null ? extras.getString("itemid") : "";
        	type			= extras.getString("type") != null ? extras.getString("type") : "";
        	bookmark		= extras.getString("bookmark") != null ? extras.getString("bookmark") : "";
        	// Missing values get defaults: no comment count shows as 0, no color as black, and no
        	// tab opens the info tab.
        	numcomment		= extras.getString("numcomment") != null ? extras.getString("numcomment") : "0";
	        sColor			= extras.getString("color") != null ? extras.getString("color") : "000000";
	        sPhoto			= extras.getString("photo") != null ? extras.getString("photo") : "";
	        sLink			= extras.getString("link") != null ? extras.getString("link") : "";
	        sTab			= extras.getString("tab") != null ? extras.getString("tab") : "0";
	        setTitle(button_name);
	               
	        Resources res = getResources(); // Resource object to get Drawables
	        tabHost = getTabHost();  // The activity TabHost
	        TabHost.TabSpec spec;  // Resusable TabSpec for each tab
	        TabWidget tabWidget = tabHost.getTabWidget();
	        
	        // Create an Intent to launch an Activity for the tab (to be reused)
	        Intent intent = new Intent().setClass(this, ItemInfo.class);
	        // One bundle is shared by both tab intents, so the info and comments screens receive
	        // the same ids.
	        Bundle bundle = new Bundle();
		    bundle.putString ("id_button", button_id);
		    bundle.putString ("app_id", app_id);
		    bundle.putString ("catid", catid);
		    bundle.putString("type", type);
		    bundle.putString ("itemid", itemid);
		    intent.putExtras(bundle);
	        // Initialize a TabSpec for each tab and add it to the TabHost
	        spec = tabHost.newTabSpec(getString(R.string.info)).setIndicator(getString(R.string.info),
	                              res.getDrawable(R.drawable.tab_photo))
	                          .setContent(intent);
	        tabHost.addTab(spec);
	        
	        intent = new Intent().setClass(this, ItemComments.class);
	        intent.putExtras(bundle);
	        // The label appends the count in parentheses, so numcomment "3" adds " (3)" after the
	        // comments text.
	        spec = tabHost.newTabSpec(getString(R.string.comment)).setIndicator(getString(R.string.comments) + " (" + numcomment + ")",
	                          res.getDrawable(R.drawable.tab_history))
	                      .setContent(intent);
	        tabHost.addTab(spec);
	        
	        for (int i=0; i<tabWidget.getTabCount(); i++) 
	        {
	        	// Each tab indicator view carries its label in android.R.id.title, and the color
	        	// state list is applied to that view.
	        	TextView tv = (TextView)(tabWidget.getChildAt(i)).findViewById(android.R.id.title); 
	        	tv.setTextColor(this.getResources().getColorStateList(R.color.tab_color_list));
        
	        }
	        
	        RelativeLayout tlyl = (RelativeLayout)findViewById(R.id.RootLayout);
	        // This is always applied because sColor defaults to "000000", giving "#000000" when no
	        // color was passed.
	        tlyl.setBackgroundColor(Color.parseColor("#" + sColor));
	        // sTab must be a decimal string; Integer.valueOf("1") opens the comments tab.
	        tabHost.setCurrentTab(Integer.valueOf(sTab));
	        if (!sPhoto.equals("")) {
	        	// Any non-empty photo value loads the same stored background file over the color.
	        	Drawable d = Drawable.createFromPath("/data/data/com.WelteDex/files/background");
	            tlyl.setBackgroundDrawable(d);
	        }
        }
    }
    
    public Object fetch(String address) throws MalformedURLException,IOException {
            // getContent returns whatever object the URL's content handler yields, so callers must
            // check its type; a malformed address throws before any connection is made.
            URL url = new URL(address);
            Object content = url.getContent();
            return content;
    }
    
    // Create and Set the Menu Items
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Type codes choose the menu: 11 gives market, 7 or 19 news, 8 or 9 media, and anything
		// else the generic item menu.
		if ( Integer.parseInt(type) == 11 )
			inflater.inflate(R.menu.menu_market, menu);
		else if ((Integer.parseInt(type) == 19) || (Integer.parseInt(type) == 7)) 
			inflater.inflate(R.menu.menu_news, menu);
		else if ( (Integer.parseInt(type) == 8) || (Integer.parseInt(type) == 9) ) 
			inflater.inflate(R.menu.menu_media, menu);
		else
			inflater.inflate(R.menu.menu_item, menu);
		return true;
	}
    
    // Allow the user to share the item, add a comment,
    // or add the item to the bookmarks and cart via the menu
     public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        case R.id.item_AddComment:
        	// The share box receives only the title and item id, not the styling extras.
        	Intent intentComment = new Intent(MarketItemActivity.this.getApplicationContext(), SwebShareBox.class);
        	Bundle bundleComment = new Bundle();
        	bundleComment.putString("title", button_name);
        	bundleComment.putString("itemid", itemid);
        	intentComment.putExtras(bundleComment);
        	startActivity(intentComment);
            return true;
        case R.id.item_AddBookmark:
        	// The insert happens only while bookmark is empty; setting it to "1" afterwards means
        	// later taps just open the bookmark list.
        	if (bookmark.equals("")){
	        	Db = new swebappsDbHelper();
				Db.OpenDataBase();
		    	Db.createRowBookmark(Integer.parseInt(button_id), itemid);
				Db.close();
				bookmark = "1";
        	}
        	
        	Intent intentBookmark = new Intent(MarketItemActivity.this, BookmarkActivity.class);

			Bundle bundleBookmark = new Bundle();
			bundleBookmark.putString("id_button", button_id);
			bundleBookmark.putString("app_id", app_id);
			bundleBookmark.putString("type", type);
			bundleBookmark.putString("photo", sPhoto);
			bundleBookmark.putString("color", sColor);

			intentBookmark.putExtras(bundleBookmark);
	        startActivity(intentBookmark);
	        return true;
        case R.id.item_ShowBookmark:
        	Intent intentShowBookmark = new Intent(MarketItemActivity.this, BookmarkActivity.class);

			Bundle bundleShowBookmark = new Bundle();
			bundleShowBookmark.putString("id_button", button_id);
			bundleShowBookmark.putString("app_id", app_id);
			// Unlike the add-bookmark path, this one also forwards catid.
			bundleShowBookmark.putString("catid", catid);
			bundleShowBookmark.putString("type", type);
			bundleShowBookmark.putString("photo", sPhoto);
			bundleShowBookmark.putString("color", sColor);

			intentShowBookmark.putExtras(bundleShowBookmark);
	        startActivity(intentShowBookmark);
	        return true;
        case R.id.item_ShowCart:
        	Intent intent = new Intent(MarketItemActivity.this, CartActivity.class);
        	Bundle bundle = new Bundle();
        	bundle.putString ("id_button", button_id);
        	bundle.putString ("app_id", app_id);
        	bundle.putString ("catid", catid);
			bundle.putString("type", type);
		    bundle.putString("photo", sPhoto);
		    bundle.putString("color", sColor);
        	intent.putExtras(bundle);
        	startActivity(intent);
        	return true;
        case R.id.item_AddCart:
        	Db = new swebappsDbHelper();
			Db.OpenDataBase();
	    	// Unlike the bookmark case, every tap adds one more, with no check.
	    	Db.createRowMarket(Integer.parseInt(button_id), itemid, "-999");
			Db.close();
	    	
	        // The OK listener is empty, so tapping OK just dismisses the confirmation.
	        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	        alertDialog.setTitle(getString(R.string.add_cart));
	        alertDialog.setMessage(getString(R.string.save_to_cart));
	        alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int which) {
	        		}
	        });
	        alertDialog.show();
	        return true;
	    case R.id.item_shared:
	    	// This local helper hides the static Db field, which is left as it was.
	    	swebappsDbHelper Db = new swebappsDbHelper();
			Db.OpenDataBase();
	    	// The item row is looked up by its itemid column to build the share text.
	    	swebappsDbHelper.RowItem oItem = Db.fetchRowItem("itemid" , itemid);

	    	// Share the item
	    	String sTexto = "";
	    	
	        // Type 11 puts a space after the subject string and always includes the price.
	        if ( Integer.valueOf(type) == 11 ) 
	        	sTexto = getString(R.string.text_subject) + " " + oItem.title + " - "  + oItem.price + "\n" + oItem.description;
	        else if ( Integer.valueOf(type) == 20 ) {
	        	sTexto = getString(R.string.text_subject) + oItem.title;
	        	if ( (oItem.price != null) && (! oItem.price.equals("")) )
	        		sTexto += " - " + oItem.price;
	        	if (! oItem.dateevent.equals(""))
	        		sTexto += "\n" + oItem.dateevent;
	        	sTexto += "\n" + oItem.description;
	         }
	        else
	        	sTexto = getString(R.string.text_subject) + oItem.title + "\n" + oItem.description;

	        // The subject always separates the subject string and the title with a space, unlike
	        // the non-market bodies above.
	        String sSubject = getString(R.string.text_subject) + " " + oItem.title;
	        
	        // sSubject is passed twice, as shareItem's second argument and again as its last.
	        SwebAppsUtility.shareItem(MarketItemActivity.this, sSubject, sTexto, sLink, sSubject);
	        
	    	Db.CloseDatabase();
	        return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
}
