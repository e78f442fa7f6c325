/*
 * Shows the categories that belong to one button as a list, and opens the items of a tapped
 * category. onCreate copies the launching intent's extras into static fields, styles the screen
 * with them and binds category rows, read through swebappsDbHelper, to the list. The menu and the
 * list click then pass those same fields on, in new bundles, to the bookmark, cart and item
 * screens. onCreate must therefore run first for them to hold this screen's values.
 */
package com.WelteDex;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;

public class MarketCategoriesActivity extends ListActivity {
	
	public static swebappsDbHelper Db        = null;
	private SimpleCursorAdapter oAdapter;
    private Cursor cursor;

	/**
	 * These fields are static, so every instance of this class shares them, and they are
	 * overwritten each time onCreate receives extras.
	 */
	public static String app_id = "";
	public static String button_id = "";
	public static String button_name = "";
	public static String type = "";
	public static String sColor = "";
	public static String sPhoto = "";

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.list);
      
        Bundle extras = getIntent().getExtras(); 
        if(extras != null) {
        	// A missing id falls back to the marker text rather than the empty string, so the
        	// button_id check below still passes and the query runs with that text.
        	button_id		= extras.getString("id_button") != null ? extras.getString("id_button") : "nothing passed in";
        	app_id			= extras.getString("app_id") != null ? extras.getString("app_id") : "nothing passed in";
        	button_name		= extras.getString("button_name") != null ? extras.getString("button_name") : "";
        	type			= extras.getString("type") != null ? extras.getString("type") : "";
        	sColor			= extras.getString("color") != null ? extras.getString("color") : "";
        	sPhoto			= extras.getString("photo") != null ? extras.getString("photo") : "";
      
        	setTitle(button_name);
	        RelativeLayout tlyl = (RelativeLayout)findViewById(R.id.RootLayout);
	        // sColor holds hex digits without the leading hash: "336699" becomes "#336699".
	        if (!sColor.equals(""))
	        	tlyl.setBackgroundColor(Color.parseColor("#" + sColor));
	        
	        if (!sPhoto.equals("")) {
	        	// Any non-empty photo value selects the same stored background file, and its
	        	// drawable replaces the color set above.
	        	Drawable d = Drawable.createFromPath("/data/data/com.WelteDex/files/background");
	            tlyl.setBackgroundDrawable(d);
	        }	

	        if (!button_id.equals("")) {
		        // The two arrays pair up by index, putting the cursor's "title" column into the
		        // textTitle view of each categories row.
		        int[] displayViews = { R.id.textTitle };
		        String[] displayFields = { "title" };

		        Db = new swebappsDbHelper();
			    Db.OpenDataBase();
			    cursor = Db.CursorAllRowsCategory( button_id );
			    oAdapter = new SimpleCursorAdapter(this, R.layout.categories, cursor, displayFields, displayViews);
	    		setListAdapter(oAdapter);
	    		Db.CloseDatabase();			    
	    	
	        }      	

        	ListView lv = getListView();
        	lv.setTextFilterEnabled(true);
        	// The cache hint matches the background, so rows are not drawn over a default color
        	// while scrolling.
        	if (!sColor.equals(""))
        		getListView().setCacheColorHint(Color.parseColor("#" + sColor));
        	
        }

    }
    
    // Create and Set the Menu Items
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// type arrives as a decimal string; 11 selects the market menu and every other value
		// selects the list item menu.
		if ( Integer.parseInt(type) != 11 )
			inflater.inflate(R.menu.menu_listitem, menu);	
		else
			inflater.inflate(R.menu.menu_listmarket, menu);
		return true;
	}    
    
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both entries forward the screen's ids, type and styling, so the opened screen can draw
        // itself the same way.
        switch (item.getItemId()) {
        case R.id.item_ShowBookmark:
        	Intent intentBookmark = new Intent(MarketCategoriesActivity.this, BookmarkActivity.class);

			Bundle bundleBookmark = new Bundle();
			bundleBookmark.putString("id_button", button_id);
			bundleBookmark.putString("app_id", app_id);
			bundleBookmark.putString("type", type);
			bundleBookmark.putString("photo", sPhoto);
			bundleBookmark.putString("color", sColor);

			intentBookmark.putExtras(bundleBookmark);
	        startActivity(intentBookmark);
	        return true;
        case R.id.item_ShowCart:
        	Intent intent = new Intent(MarketCategoriesActivity.this, CartActivity.class);
        	Bundle bundle = new Bundle();
        	bundle.putString ("id_button", button_id);
        	bundle.putString ("app_id", app_id);
        	bundle.putString("type", type);
			bundle.putString("photo", sPhoto);
			bundle.putString("color", sColor);
        	intent.putExtras(bundle);
        	startActivity(intent);
        	return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

	protected void onListItemClick(ListView l, View v, int position, long id) {
    	
		super.onListItemClick(l, v, position, id);
    	
	    // The adapter item is the list cursor moved to the tapped row; columns 3 and 2 of the
	    // category query hold the category id and its name.
	    Cursor selection = (Cursor) l.getAdapter().getItem(position);
	    String catid = selection.getString(3);
	    String category = selection.getString(2);    	
      
	    Intent intent = new Intent(MarketCategoriesActivity.this.getBaseContext(), MarketItemsActivity.class);
	    Bundle bundle = new Bundle();
	    bundle.putString ("id_button", String.valueOf(button_id));
	    bundle.putString ("app_id", String.valueOf(app_id));
	    bundle.putString ("catid", String.valueOf(catid));	    
	    // The category name travels as button_name, so it becomes the title of the items screen.
	    bundle.putString ("button_name", category);
	    bundle.putString("type", type);
		bundle.putString("photo", sPhoto);
		bundle.putString("color", sColor);
	    intent.putExtras(bundle);
	    startActivity(intent);

    }
    
}
