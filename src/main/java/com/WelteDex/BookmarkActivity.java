/*
 * Lists the bookmarked items for the button id passed in the launching intent, lets the user
 * switch each item's bookmark on or off, and opens an item screen when a row is tapped. onCreate
 * copies the intent extras into static fields and applies an optional background color or image.
 * It then binds the cursor from CursorAllRowsItemBookmark to the list through MyViewBinder. The
 * binder fills each row from fixed cursor column positions, writes bookmark changes through its
 * own helper on each click, and caches item images in the app's files directory. onListItemClick
 * reads the same column positions from the tapped row and forwards them, with the static fields,
 * to MarketItemActivity.
 */
package com.WelteDex;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;

// NOTA: Lista resultante de 'bookmark'
public class BookmarkActivity extends ListActivity {
	
    public static swebappsDbHelper		Db					= null;
    /**
     * Filled from the launching intent in onCreate and read later by the binder and
     * onListItemClick; being static, they keep the values of the most recent launch.
     */
    public static String				app_id				= "";
    public static String				button_id			= "";
    public static String				type				= "";
    public static String				sColor				= "";
    public static String				sPhoto				= "";

    private SwebAppsUtility				oUtility;
    public static File oFiles;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 	   
        setContentView(R.layout.list);
 	   
 	   	Bundle extras = getIntent().getExtras();

 	   	if (extras != null) { 		   
	            // A missing id_button or app_id becomes the text "nothing passed in", while a
	            // missing type, color or photo becomes empty.
	            button_id  = extras.getString("id_button")==null?"nothing passed in":  extras.getString("id_button");
	            app_id   = extras.getString("app_id")==null?"nothing passed in":  extras.getString("app_id");
	            // type must hold an integer string, because the binder parses it for every row and
	            // Integer.parseInt throws NumberFormatException on the empty default.
	            type  = extras.getString("type")==null?"":  extras.getString("type");
	            sColor	= extras.getString("color")==null?"":  extras.getString("color");
	            sPhoto	= extras.getString("photo")==null?"":  extras.getString("photo");
	        
	            oFiles = getFilesDir();
	            
	            this.setTitle(getString(R.string.bookmark));

	            RelativeLayout tlyl = (RelativeLayout) findViewById(R.id.RootLayout);
	            // The color arrives as hex digits without the '#', so "FF0000" becomes
	            // Color.parseColor("#FF0000"), opaque red; a malformed value makes parseColor
	            // throw IllegalArgumentException.
	            if (!sColor.equals("")) tlyl.setBackgroundColor(Color.parseColor("#" + sColor));
	        	// The photo extra only acts as a flag: the image is read from the fixed background
	        	// file, and it replaces any color set just above.
	        	if (!sPhoto.equals("")) {
	        		String fpath = "/data/data/com.WelteDex/files/background";
	        	   	Drawable d = Drawable.createFromPath(fpath);
	        	   	tlyl.setBackgroundDrawable(d);	
	        	}
	            
	            // Created before the adapter because the binder uses it to download and zoom item
	            // images.
	            this.oUtility = new SwebAppsUtility();
	        	
	            if (button_id != "") {

	            	Db = new swebappsDbHelper();
	            	Db.OpenDataBase();
	            	Cursor cursor = Db.CursorAllRowsItemBookmark(button_id);

	                int[] displayViews = new int[] { R.id.itemlist };
	                // Only the "itemid" column is mapped, so setViewValue runs once per row and
	                // fills the whole row from other columns, returning true so the adapter sets
	                // no text itself.
	                String[] displayFields = new String[] { "itemid" };
	                SimpleCursorAdapter cursorAdapter = new SimpleCursorAdapter(this, R.layout.itemlist, cursor, displayFields, displayViews);
	                cursorAdapter.setViewBinder(new MyViewBinder());            
	                setListAdapter(cursorAdapter);
	                
	            	Db.CloseDatabase();
	            	
	               
	            }

	            getListView().setTextFilterEnabled(true);
	            
 	   		}
       }

		// Enlaza cada fila y permite agregar o eliminar 'bookmark'
		private class MyViewBinder implements SimpleCursorAdapter.ViewBinder {
    		
    		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
    			TextView txtTitulo = (TextView) view.findViewById(R.id.textTitle);
    			txtTitulo.setText(cursor.getString(2));
    			
    			// Column 5 is the item id, kept final so the bookmark and image click listeners
    			// can use it.
    			final String itemid	= cursor.getString(5);
    			
    			TextView txtDescrip= (TextView) view.findViewById(R.id.textDescription);

    			
    			// For type 20 the description joins column 7 and column 3 with " - ", so "A" and
    			// "B" show as "A - B"; other types show column 3 alone.
    			if (Integer.parseInt(type) == 20) {
    				txtDescrip.setText(cursor.getString(7) + " - " + cursor.getString(3));
    			} else {    				
    				txtDescrip.setText(cursor.getString(3));
    			}

    			// For type 5 the description line is hidden entirely.
    			if (Integer.parseInt(type) == 5) {
        			txtDescrip.setVisibility(android.view.View.GONE);
    			}
    			
    			// Types 11 and 19 leave the bookmark button unwired.
    			if (Integer.parseInt(type) != 11  && Integer.parseInt(type) != 19) {
        			final ToggleButton btnBookmark = (ToggleButton) view.findViewById(R.id.bookmark);
        			
        			// A non-null column 14 means the row was bookmarked when bound. The tag then
        			// tracks changes made in this view, so it starts empty for each row bound.
        			final String bookmark = cursor.getString(14);
        			btnBookmark.setTag(null);
        			
        			// star1 marks a bookmarked row and star2 an unbookmarked one.
        			if (bookmark != null && btnBookmark.getTag()!="0")
        			    btnBookmark.setBackgroundResource(R.drawable.star1);
        			else
        				btnBookmark.setBackgroundResource(R.drawable.star2);
        			
        			// Clearing all three texts leaves only the star background visible in both
        			// toggle states.
        			btnBookmark.setText("");
        			btnBookmark.setTextOn("");
        			btnBookmark.setTextOff("");
        			
        			// A row bookmarked when bound is removed unless its tag is "0"; otherwise a
        			// bookmark row is created. The tag is set to "0" after a removal and "1" after
        			// a creation.
        			btnBookmark.setOnClickListener(new View.OnClickListener(){

        				@Override
        				public void onClick(View v) {
        					
        					String		sMensaje ="";	
        					// This local helper shadows the static Db and is opened and closed
        					// within the click.
        					swebappsDbHelper Db = new swebappsDbHelper();
    			           	Db.OpenDataBase();
    			       
        					if (bookmark != null && btnBookmark.getTag()!="0") {
        						//Eliminar el registro de la tabla 'bookmark'
        						Db.deleteRowBookmarkItem(Integer.parseInt(button_id), itemid);
		            			btnBookmark.setBackgroundResource(R.drawable.star2);
		            			sMensaje = getString(R.string.delete_bookmark);
		            			btnBookmark.setTag("0");
        					} else {
		            			//Agrega el Id a lista de bookmarked
        						Db.createRowBookmark(Integer.parseInt(button_id), itemid);
		            			btnBookmark.setBackgroundResource(R.drawable.star1);
		            			sMensaje = getString(R.string.save_to_bookmark);
		            			btnBookmark.setTag("1");
        					}
  	                   		Db.close();
  	                   	
  			                // The dialog reports which change was made; its OK button only
  			                // dismisses it.
  			                AlertDialog alertDialog = new AlertDialog.Builder(v.getContext()).create();
  			                alertDialog.setTitle(getString(R.string.add_bookmark));
  			                alertDialog.setMessage(sMensaje);
  			                alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
  			                    public void onClick(DialogInterface dialog, int id) {
  			                    }
  			                });
  			                alertDialog.show();
        				}
        			});
    			}
    			

    			  ImageView typeControl =  (ImageView)view.findViewById(R.id.imagebutton);
	        	   if(typeControl!= null) {
	        		   // Column 8 is the image source; an empty value hides the image view.
	        		   final String src=cursor.getString(8);
	        		   if (!src.equals("")) {
	        		     String[] pathUrl = src.split("/");
	  				   	 // The cache name comes from the last path segment, so
	  				   	 // "shop/items/pic.jpg" becomes "img_pic.jpg.png".
	  				   	 String sNombre = "img_" + pathUrl[pathUrl.length-1] + ".png";

	  				   	 File filefoto = new File("/data/data/com.WelteDex/files/" + sNombre);
	  				   	 // The image is downloaded only when the cached file is missing or empty,
	  				   	 // so later binds reuse it.
	  				   	 if (!filefoto.exists() || filefoto.length()==0) {
	  				   		oUtility.saveImageToLocal(src, sNombre, getApplicationContext());	
	  				   	 }
	  				   	 String fpath = "/data/data/com.WelteDex/files/" + sNombre;
	  				   	 Drawable d = Drawable.createFromPath(fpath);
	  				   	 typeControl.setImageDrawable(d);	
	  				   	 
	  				   	typeControl.setOnClickListener(new View.OnClickListener(){
	  					  public void onClick(View v) {
	  						// Tapping the image opens the zoom view with the item id and the image
	  						// source.
	  						oUtility.ZoomImage(BookmarkActivity.this, itemid, src);
	  					  }

	  				   	});	
	        		   } else {
		        			//La linea queda vacia
		        			typeControl.setVisibility(android.view.View.GONE);
		        	   }
	        	  }  

           return true;
           
    		}
    		
        }

		@Override
	    protected void onListItemClick(ListView l, View v, int position, long id) {	 
	        super.onListItemClick(l, v, position, id);
	        String bookmark;
	        
 	       	// The adapter returns its cursor moved to the tapped position, so the columns read
 	       	// below belong to that row.
 	       	Cursor selection = (Cursor) l.getAdapter().getItem(position);
 	   	 	String itemid = selection.getString(5);
 	   	    String itemname = selection.getString(2);
 	   	    bookmark = selection.getString(14);
 		   	String numcomment = selection.getString(9);	
 	   		String sLink = selection.getString(8);	
 	   		String catid = selection.getString(3);
		   	 	
	       	Intent intent = new Intent(getBaseContext(), MarketItemActivity.class);
		   	Bundle bundle = new Bundle();
		   	
		   	bundle.putString("id_button", button_id);
		   	bundle.putString("app_id", app_id ); 	
		   	bundle.putString("catid", catid ); 	
		   	bundle.putString("type", type); 	
		   	bundle.putString("itemid", itemid );		   		
		   	bundle.putString("button_name", itemname);
		   	bundle.putString("numcomment", numcomment);  
		   	// Column 14 is passed on as it stands, so an unbookmarked row sends null.
		   	bundle.putString("bookmark", bookmark);  	
		   	bundle.putString("photo", sPhoto);   	
		   	bundle.putString("color", sColor);  
		   	bundle.putString("link", sLink);  
		   	
		   	intent.putExtras(bundle);
			startActivity(intent);
		   	 
	   }

}
