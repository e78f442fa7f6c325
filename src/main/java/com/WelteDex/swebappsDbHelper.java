/*
 * Keeps a local SQLite store of one app's configuration and content: app settings, buttons and the
 * per-button URLs, categories, items, bookmarks, market entries and contacts. One of
 * OpenDataBaseFirst or OpenDataBase must run before any other method, because every method works
 * through the single db handle they set, and close or CloseDatabase releases it. Rows are written
 * through createRow, updateRow and deleteRow methods. They are read back either as plain Row
 * objects or as raw Cursors that the caller must close. Child tables are tied to their button only
 * by the id_button value, with no foreign keys, so deleting a button leaves its children in place.
 */
package com.WelteDex;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class swebappsDbHelper {
	static final String TAG = swebappsDbHelper.class.getName();

	/**
	 * DATABASE_PATH is the database file inside the DATABASE_PATHAPP folder; OpenDataBaseFirst
	 * creates that folder before opening the file. The table names are joined into both the schema
	 * text and the query strings below.
	 */
	private static final String DATABASE_PATH = "/data/data/com.WelteDex/databases/Swebapps",
								DATABASE_PATHAPP="/data/data/com.WelteDex/databases",
								DATABASE_TABLE_APP = "APPS_CLIENT",
								DATABASE_TABLE_BUTTONS = "BUTTONS",
								DATABASE_TABLE_URLS = "URLS",
								DATABASE_TABLE_CATEGORY = "CATEGORY",
								DATABASE_TABLE_ITEM = "ITEMS",
								DATABASE_TABLE_BOOKMARKS = "BOOKMARKS", 
								DATABASE_TABLE_MARKET = "MARKET",
								DATABASE_TABLE_CONTACT = "CONTACT";

	public static boolean bAppInfoNotExist = false;
	
	/**
	 * Each create statement uses "if not exists", so running them on every first open leaves
	 * existing tables and their rows untouched. The app table requires non-null text in each
	 * column, so an insert with any null argument fails.
	 */
	private static final String DATABASE_CREATE_APP = 	"create table if not exists "+ DATABASE_TABLE_APP +
													"(_id integer primary key autoincrement, " +
													"code text not null," +
													"statusapp text not null," +
													"version text not null," +
													"updated text not null," +
													"name text not null," +
													"clientsignup text not null," +
													"bkgcolor text not null," +
													"bkgimg text not null," +
													"bkglanding text not null," +
													"letterColor text not null)";
	
	/**
	 * Unlike the other child tables, button rows point at the app table through id_app. The
	 * toupdate column is always seeded with "1" by createRowButton.
	 */
	private static final String DATABASE_CREATE_BUTTONS = 	"create table if not exists "+ DATABASE_TABLE_BUTTONS +
													"(_id integer primary key autoincrement, " +
													"id_app integer not null,"+
													"code text not null," +
													"updated text not null," +
													"type text not null," +
													"position text not null," +
													"name text not null," +
													"imageurl text not null," +
													"toupdate text not null);";
	
	private static final String DATABASE_CREATE_URLS = 			"create table if not exists "+ DATABASE_TABLE_URLS +
													"(_id integer primary key autoincrement, " +
													"id_button integer not null,"+
													"url text not null);";
	
	/**
	 * Categories, items, bookmarks, market entries and contacts all hang off a button through
	 * id_button; items are linked to categories only by matching catid text.
	 */
	private static final String DATABASE_CREATE_CATEGORIES = 		"create table if not exists "+ DATABASE_TABLE_CATEGORY +
													"(_id integer primary key autoincrement, " +
													"id_button integer not null,"+
													"title text null," +
													"catid text null);";
	private static final String DATABASE_CREATE_ITEMS  = 		"create table if not exists "+ DATABASE_TABLE_ITEM +
													"(_id integer primary key autoincrement, " +
													"id_button integer not null,"+
													"title text null," +
													"description text null," +
													"catid text null," +
													"itemid text null," +
													"last_comment text null," +
													"dateevent text null," +
													"link text null," +
													"numcomments text null," +
													"email text null," +
													"price text null," +
													"subject text null);";
	
	private static final String DATABASE_CREATE_BOOKMARKS  = 		"create table if not exists "+ DATABASE_TABLE_BOOKMARKS +
													"(_id integer primary key autoincrement, " +
													"id_button integer not null,"+
													"itemid text null);";

	private static final String DATABASE_CREATE_MARKET  = 		"create table if not exists "+ DATABASE_TABLE_MARKET +
													"(_id integer primary key autoincrement, " +
													"id_button integer not null,"+
													"itemid text null," +
													"total text null);";
	
	private static final String DATABASE_CREATE_CONTACT  = 		"create table if not exists "+ DATABASE_TABLE_CONTACT +
	"(_id integer primary key autoincrement, " +
	"id_button integer not null,"+
	"phone text null," +
	"email text null," +
	"comments text null," +
	"lat text null," +
	"lng text null," +
	"address1 text null," +
	"address2 text null," +
	"city text null," +
	"state text null," +
	"postal_code text null," +
	"title text null);";
	
	/**
	 * Single connection shared by every method; it stays null until an open method succeeds, so
	 * calling other methods first throws NullPointerException or gets it logged, depending on what
	 * each method catches.
	 */
	private SQLiteDatabase db = null;

	/**
	 * Same effect as close(); both close the shared handle without resetting it to null.
	 */
	public void CloseDatabase(){
		db.close();
	}

	/**
	 * Opens the database in create mode and then ensures all eight tables exist. Any failure is
	 * only logged, so db may stay null and later calls will fail.
	 */
	public void OpenDataBaseFirst()
	{
	    try 
	    { 		
	      File oFolder = new File(DATABASE_PATHAPP);
	
	      // SQLite will not create missing parent folders, so the databases folder is made first.
	      if(!oFolder.exists())
	    	  oFolder.mkdir();
	      
	      db = SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.CREATE_IF_NECESSARY); 
	      
	      db.execSQL(DATABASE_CREATE_APP);
 	      db.execSQL(DATABASE_CREATE_BUTTONS);
 	      db.execSQL(DATABASE_CREATE_URLS);
 	      db.execSQL(DATABASE_CREATE_CATEGORIES);
 	      db.execSQL(DATABASE_CREATE_ITEMS);
 	      db.execSQL(DATABASE_CREATE_BOOKMARKS);
 	      db.execSQL(DATABASE_CREATE_MARKET);
 	      db.execSQL(DATABASE_CREATE_CONTACT);
	
	
	    }catch (SQLException sqle){ Log.e(TAG, "error", sqle); }
	    	catch (Exception e) { Log.e(TAG, "error", e); }
	}
	
	/**
	 * Opens an existing file read-write without creating tables, so it assumes OpenDataBaseFirst
	 * has already run once on this device.
	 */
	public void OpenDataBase(){
		  
	    try { 
	    	
	    	db = SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE); 
	
	    }catch(SQLiteException sqle){ 
	    	// On SQLiteException the same open is tried one more time; if that also fails, the
	    	// exception propagates to the caller.
	    	db = SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE); 
	    } 
	}
	
	public void close() { db.close(); }
	/**
	 * Inserts one app row. The column name "lettercolor" matches the schema's "letterColor"
	 * because SQLite column names are case-insensitive. Failures are logged and swallowed, so the
	 * caller gets no sign that nothing was stored.
	 */
	public void createRowApp(String code, String status, String version, String updated, String name, String clientsignup, String bkgcolor, String bkgimg, String bkglanding, String lettercolor)
	{
		try{
			  
			ContentValues vals = new ContentValues();
		  	
			vals.put("code",code);
			vals.put("statusapp",status);
			vals.put("version",version);
			vals.put("updated",updated);
			vals.put("name",name);
			vals.put("clientsignup",clientsignup);
			vals.put("bkgcolor",bkgcolor);
			vals.put("bkgimg",bkgimg);
			vals.put("bkglanding",bkglanding);
			vals.put("lettercolor",lettercolor);
			
			db.insert(DATABASE_TABLE_APP, null, vals);
			 	
		}catch (SQLException sqle){ Log.e(TAG, "error", sqle); }
		catch (Exception e) { Log.e(TAG, "error", e); }
	} 

	/**
	 * Inserts a button under the given app row id. Every new button starts with toupdate set to
	 * "1"; updateRowButton is the only shown way to change it.
	 */
	public void createRowButton(long id_app,String code, String updated, String type, String position, String name, String imageurl)
	{
		try{
			  
			ContentValues vals = new ContentValues();
		  	vals.put("id_app",id_app);
			vals.put("code",code);
			vals.put("updated",updated);
			vals.put("type",type);
			vals.put("position",position);
			vals.put("name",name);
			vals.put("imageurl",imageurl);
			vals.put("toupdate","1");

			
			db.insert(DATABASE_TABLE_BUTTONS, null, vals);
			 	
		}catch (SQLException sqle){ Log.e(TAG, "error", sqle); }
		catch (Exception e) { Log.e(TAG, "error", e); }
	}
	
	public void createRowUrl(long id_button, String url)
	{
		try{
			  
			ContentValues vals = new ContentValues();
		  	vals.put("id_button",id_button);
			vals.put("url",url);

			db.insert(DATABASE_TABLE_URLS, null, vals);
			 	
		}catch (SQLException sqle){ Log.e(TAG, "error", sqle); }
		catch (Exception e) { Log.e(TAG, "error", e); }
	}

	public void createRowBookmark(long id_button, String itemid)
	{
		try{
			  
			ContentValues vals = new ContentValues();
		  	vals.put("id_button",id_button);
			vals.put("itemid",itemid);

			db.insert(DATABASE_TABLE_BOOKMARKS, null, vals);
			 	
		}catch (SQLException sqle){ Log.e(TAG, "error", sqle); }
		catch (Exception e) { Log.e(TAG, "error", e); }
	}
	
	/**
	 * Creates or updates the market entry for itemid. The lookup uses itemid alone, so an entry
	 * under another button also counts as a match. A new entry always starts at total "1" and
	 * ignores the total argument. For an existing entry, the total passed in replaces the stored
	 * one, except for "-999", which adds one: stored "3" with "-999" becomes "4", while "7"
	 * becomes "7".
	 */
	public void createRowMarket(long id_button, String itemid, String total)
	{
		try{
			  
			RowMarket oRow = fetchRowMarket("itemid", itemid);

			// This branch is taken when the lookup returns the placeholder that fetchRowMarket
			// builds on a miss.
			if(oRow.itemid == ""){
				ContentValues vals = new ContentValues();
		  		
				vals.put("id_button",id_button);
			  	vals.put("itemid",itemid);
				vals.put("total","1");

				db.insert(DATABASE_TABLE_MARKET, null, vals);
			} else{
				// total is parsed before the "-999" check. A non-numeric total therefore throws
				// NumberFormatException, which the outer catch logs, and nothing is written.
				Integer iTotal = Integer.parseInt(total);
				
				if(total.equals("-999"))
					iTotal = Integer.valueOf(oRow.total).intValue() + 1;
				
				updateRowMarket(oRow._Id, iTotal.toString());
			}
			 	
		}catch (SQLException sqle){ Log.e(TAG, "error", sqle); }
		catch (Exception e) { Log.e(TAG, "error", e); }
	}
	
	public void createRowCategory(long id_button, String title, String catid)
	{
		try{
			  
			ContentValues vals = new ContentValues();
		  	vals.put("id_button",id_button);
			vals.put("title",title);
			vals.put("catid",catid);
			
			db.insert(DATABASE_TABLE_CATEGORY, null, vals);
			 	
		}catch (SQLException sqle){ Log.e(TAG, "error", sqle); }
		catch (Exception e) { Log.e(TAG, "error", e); }
	}

	public void createRowItem(long id_button, String title, String description, String catid, String itemid, String last_comment, String dateevent, String link, String numcomments, String email, String price, String subject)
	{
		try{
			  
			ContentValues vals = new ContentValues();
		  	vals.put("id_button",id_button);
			vals.put("title",title);
			vals.put("description",description);
			vals.put("catid",catid);
			vals.put("itemid",itemid);
			vals.put("last_comment",last_comment);
			vals.put("dateevent",dateevent);
			vals.put("link",link);
			vals.put("numcomments",numcomments);
			vals.put("email",email);
			vals.put("price",price);
			vals.put("subject",subject);

			db.insert(DATABASE_TABLE_ITEM, null, vals);
			 	
		}catch (SQLException sqle){ Log.e(TAG, "error", sqle); }
		catch (Exception e) { Log.e(TAG, "error", e); }
	}
	
	public void createRowContact(long id_button, String phone, String email, String comments, String lat, String lng, String address1, String address2, String city, String state, String postal_code, String title)
	{
		try{
			  
			ContentValues vals = new ContentValues();
		  	vals.put("id_button",id_button);
			vals.put("phone",phone);
			vals.put("email",email);
			vals.put("comments",comments);
			vals.put("lat",lat);
			vals.put("lng",lng);
			vals.put("address1",address1);
			vals.put("address2",address2);
			vals.put("city",city);
			vals.put("state",state);
			vals.put("postal_code",postal_code);
			vals.put("title",title);

			db.insert(DATABASE_TABLE_CONTACT, null, vals);
			 	
		}catch (SQLException sqle){ Log.e(TAG, "error", sqle); }
		catch (Exception e) { Log.e(TAG, "error", e); }
	}
	
	
	/**
	 * Deletes by primary key only; buttons, items and other rows that point at this id are left
	 * alone.
	 */
	public void deleteRowApp(long rowId)
	{
		db.delete(DATABASE_TABLE_APP, "_id="+rowId, null);
	}
	
	public void deleteRowButton(long rowId)
	{
		db.delete(DATABASE_TABLE_BUTTONS, "_id="+rowId, null);
	}
	
	public void deleteRowBookmark(long rowId)
	{
		db.delete(DATABASE_TABLE_BOOKMARKS, "_id="+rowId, null);
	}
	/**
	 * Removes the bookmark for one item under one button. itemid is bound as an argument, while
	 * the numeric id_button is placed directly into the where text.
	 */
	public void deleteRowBookmarkItem(long id_button, String itemid)
	{
		db.delete(DATABASE_TABLE_BOOKMARKS, "id_button="+id_button+" and itemid=?", new String[] { itemid });
	}

	public void deleteRowMarketItem(long id_button, String itemid)
	{
		db.delete(DATABASE_TABLE_MARKET, "id_button="+id_button+" and itemid=?", new String[] { itemid });
	}
	
	public void deleteRowMarket(long rowId)
	{
		db.delete(DATABASE_TABLE_MARKET, "_id="+rowId, null);
	}
	
	public void deleteRowCategory(long rowId)
	{
		db.delete(DATABASE_TABLE_CATEGORY, "_id="+rowId, null);
	}
	
	public void deleteRowItem(long rowId)
	{
		db.delete(DATABASE_TABLE_ITEM, "_id="+rowId, null);
	}

	
	/**
	 * Clears all categories of one button, for example before they are loaded again with
	 * createRowCategory.
	 */
	public void deleteRowCategoriesByIdButton(long id_button)
	{
		db.delete(DATABASE_TABLE_CATEGORY, "id_button="+id_button, null);
	}
	
	public void deleteRowItemByIdButton(long id_button)
	{
		db.delete(DATABASE_TABLE_ITEM, "id_button="+id_button, null);
	}
	
	public void deleteRowContact(long rowId)
	{
		db.delete(DATABASE_TABLE_CONTACT, "_id="+rowId, null);
	}
	
	public void deleteRowContactButton(long id_button)
	{
		db.delete(DATABASE_TABLE_CONTACT, "id_button="+id_button, null);
	}
	
	/**
	 * Reads the whole app table into a list. An empty table does not give an empty list: it gives
	 * one placeholder row with _Id -1 and null fields, so callers should check _Id rather than the
	 * list size. An SQLException is logged and yields an empty list.
	 */
	public List<RowApp> fetchAllRowsApp()
	{
		
		Cursor c = null;
		ArrayList<RowApp> ret = new ArrayList<RowApp>();
		try {
			c = db.query(DATABASE_TABLE_APP, new String[] {
					"_id", "code", "statusapp", "version", "updated", "name", "clientsignup", "bkgcolor", "bkgimg", "bkglanding", "lettercolor" }, 
					null, 
					null, null, null, null, null);
			// The loop walks the rows by count, moving the cursor forward once after each row is
			// copied; moveToFirst is needed because a fresh cursor sits before the first row.
			int numRows = c.getCount();
			if(numRows>0){
				c.moveToFirst();
				for (int i = 0; i<numRows; i++){
					RowApp row = new RowApp();
					row._Id = c.getLong(0);
					row.code = c.getString(1);
					row.status = c.getString(2);
					row.version = c.getString(3);
					row.updated = c.getString(4);
					row.name = c.getString(5);
					row.clientsignup = c.getString(6);
					row.bkgcolor = c.getString(7);
					row.bkgimg = c.getString(8);
					row.bkglanding = c.getString(9);
					row.lettercolor = c.getString(10);
					
					ret.add(row);
					c.moveToNext();
				}
			} else{

				// Placeholder for "no rows", using the same -1 and null markers that fetchRowApp
				// returns on a miss.
				RowApp row = new RowApp();
				row._Id = -1;
				row.code = null;
				row.status = null;
				row.version = null;
				row.updated = null;
				row.name = null;
				row.clientsignup = null;
				row.bkgcolor = null;
				row.bkgimg = null;
				row.bkglanding = null;
				row.lettercolor= null;
				ret.add(row);
			}
			c.close();
		}
		catch (SQLException e) { 
			Log.e("Exception on query", e.toString()); 
		}
		
		return ret;
	}
	
	/**
	 * Same pattern as fetchAllRowsApp for buttons: one row object per button in table order, or a
	 * single placeholder with _Id and id_app set to -1 when the table is empty.
	 */
	public List<RowButton> fetchAllRowsButton()
	{
		
		Cursor c = null;
		ArrayList<RowButton> ret = new ArrayList<RowButton>();
		try {
			c = db.query(DATABASE_TABLE_BUTTONS, new String[] {
					"_id", "id_app", "code", "updated", "type","position", "name", "imageurl", "toupdate" }, 
					null, 
					null, null, null, null, null);

			int numRows = c.getCount();
			if(numRows>0){
				c.moveToFirst();
				for (int i = 0; i<numRows; i++){
					RowButton row = new RowButton();
					
					row._Id = c.getLong(0);
					row.id_app = c.getLong(1);
					row.code = c.getString(2);
					row.updated = c.getString(3);
					row.type = c.getString(4);
					row.position = c.getString(5);
					row.name = c.getString(6);
					row.imageurl = c.getString(7);
					row.toupdate = c.getString(8);
					
					ret.add(row);
					c.moveToNext();
				}
			}else{

				RowButton row = new RowButton();
				row._Id = -1;
				row.id_app = -1;
				row.code = null;
				row.updated = null;
				row.type = null;
				row.position = null;
				row.name = null;
				row.imageurl = null;
				row.toupdate = null;
				ret.add(row);
			}
			c.close();
		}
		catch (SQLException e) { 
			Log.e("Exception on query", e.toString()); 
		}
		
		return ret;
	}

	/**
	 * Returns the items of one button in a fresh random order on each call. On SQLException it
	 * logs and returns null; the caller owns and must close a non-null cursor.
	 */
	public Cursor fetchAllRowsItemRandomized(String valuebutton)
	{
		Cursor c = null;
	
		try {
			c = db.query(DATABASE_TABLE_ITEM, new String[] {
					"_id", "id_button", "title", "description", "catid","itemid", "last_comment", "dateevent", "link", "numcomments", "email", "price", "subject" }, 
					"id_button=?", 
					new String[] { valuebutton }, null, null, "RANDOM()");
		}
		catch (SQLException e) { 
			Log.e("Exception on query", e.toString()); 
		}
		return c;
		
	}
	
	/**
	 * Returns a cursor over the categories of one button; exceptions are not caught here.
	 */
	public Cursor CursorAllRowsCategory(String valuebutton)
	{
		return db.query(DATABASE_TABLE_CATEGORY, new String[] {
					"_id", "id_button", "title", "catid" }, 
					"id_button=?", 
					new String[] { valuebutton }, null, null, null, null);
	}
	
	
	public Cursor CursorAllRowsItemCategory(String valuebutton, String catid)
	{
		return db.query(DATABASE_TABLE_ITEM, new String[] {
					"_id", "id_button", "title", "description", "catid","itemid", "last_comment", "dateevent", "link", "numcomments", "email", "price", "subject" }, 
					"id_button=? and catid=?", 
					new String[] { valuebutton, catid }, null, null, null, null);
	}
	
	
	/**
	 * Lists the items that have a market entry for the given button, with the market total added
	 * before subject. Both tables carry _id, id_button and itemid, so those columns are
	 * table-qualified.
	 */
	public Cursor CursorAllRowsItemMarket(String valuebutton)
	{
		// The join matches on itemid text and filters on the market row's id_button, not the
		// item's. Entries whose total is the text '0' are left out.
		String sql = "SELECT  "+ DATABASE_TABLE_ITEM + "._id, "+ DATABASE_TABLE_ITEM + ".id_button, title, description, catid, "+ DATABASE_TABLE_ITEM + ".itemid, last_comment, dateevent, link, numcomments, email, price, "+DATABASE_TABLE_MARKET+".total, subject "+
		" from "+ DATABASE_TABLE_ITEM + " inner join " + DATABASE_TABLE_MARKET + " on "+ DATABASE_TABLE_MARKET + ".itemid = "+ DATABASE_TABLE_ITEM + ".itemid where "+DATABASE_TABLE_MARKET+".total<>'0' and " +DATABASE_TABLE_MARKET+ ".id_button=?" ;

		return db.rawQuery(sql, new String[] { valuebutton });
	}
	
	/**
	 * Returns the bookmarked items of one button. The inner join drops items with no bookmark, and
	 * because the projection is null the cursor holds every column of both tables, so _id,
	 * id_button and itemid each appear twice.
	 */
	public Cursor CursorAllRowsItemBookmark(String valuebutton)
	{		
				
		SQLiteQueryBuilder oquery = new SQLiteQueryBuilder();

		oquery.setTables(DATABASE_TABLE_ITEM + " INNER JOIN " + DATABASE_TABLE_BOOKMARKS + "  ON ("+ DATABASE_TABLE_ITEM + " .itemid = " + DATABASE_TABLE_BOOKMARKS + ".itemid "+ ")"); 
		   
		  
		oquery.appendWhere(DATABASE_TABLE_ITEM + ".id_button  = ?");
		
	
		
		return oquery.query(db,null,null,
                new String[]{ valuebutton },null,null,null);
		
	}

	/**
	 * Like the one-argument version, but with a left outer join: every item of the button in the
	 * given category is returned, and items with no bookmark have null bookmark columns. On any
	 * exception it logs and returns null.
	 */
	public Cursor CursorAllRowsItemBookmark(String valuebutton,String catid)
	{		
				
		Cursor cursor = null;
		
		try{
			SQLiteQueryBuilder oquery = new SQLiteQueryBuilder();

			oquery.setTables(DATABASE_TABLE_ITEM + " LEFT OUTER JOIN " + DATABASE_TABLE_BOOKMARKS + "  ON ("+ DATABASE_TABLE_ITEM + " .itemid = " + DATABASE_TABLE_BOOKMARKS + ".itemid "+ ")"); 
			   
			  
			oquery.appendWhere(DATABASE_TABLE_ITEM + ".id_button  = ?");
			// appendWhere adds raw text to the first clause, so the leading " AND" is needed.
			// catid is unqualified, which works because only the items table has that column.
			oquery.appendWhere(" AND catid=?");
			
		
			
			cursor = oquery.query(db,null,null,
	                new String[]{ valuebutton, catid },null,null,null);
			
		} catch (SQLiteException sqle ){ 
			Log.e("Exception on query SQL: " , sqle.toString()); 
	    } 
		catch (Exception e){ Log.e("Exception on query SQL: ", e.toString()); }
		
		return cursor;
	}
	
	public Cursor CursorAllRowsItem(String valuebutton)
	{
		return db.query(DATABASE_TABLE_ITEM, new String[] {
					"_id", "id_button", "title", "description", "catid","itemid", "last_comment", "dateevent", "link", "numcomments", "email", "price", "subject" }, 
					"id_button=?", 
					new String[] { valuebutton }, null, null, null, null);
	}
	
	
	/**
	 * List form of CursorAllRowsItem. On no match it returns a single placeholder with _Id and
	 * id_button set to -1, never an empty list.
	 */
	public List<RowItem> fetchAllRowsItem(String valuebutton)
	{
		
		Cursor c = null;
		ArrayList<RowItem> ret = new ArrayList<RowItem>();
		try {
			c = db.query(DATABASE_TABLE_ITEM, new String[] {
					"_id", "id_button", "title", "description", "catid","itemid", "last_comment", "dateevent", "link", "numcomments", "email", "price", "subject" }, 
					"id_button=?", 
					new String[] { valuebutton }, null, null, null, null);
			int numRows = c.getCount();
			if(numRows>0){
				c.moveToFirst();
				for (int i = 0; i<numRows; i++){
					RowItem row = new RowItem();
					
					row._Id = c.getLong(0);
					row.id_button = c.getLong(1);
					row.title = c.getString(2);
					row.description = c.getString(3);
					row.catid = c.getString(4);
					row.itemid = c.getString(5);
					row.last_comment = c.getString(6);
					row.dateevent = c.getString(7);
					row.link = c.getString(8);
					row.numcomments = c.getString(9);
					row.email = c.getString(10);
					row.price = c.getString(11);
					row.subject = c.getString(12);
					
					ret.add(row);
					c.moveToNext();
				}
			}else{

				RowItem row = new RowItem();
				row._Id = -1;
				row.id_button = -1;
				row.title = null;
				row.description = null;
				row.catid = null;
				row.itemid = null;
				row.last_comment = null;
				row.dateevent = null;
				row.link = null;
				row.numcomments = null;
				row.email = null;
				row.price = null;
				row.subject =null;

				ret.add(row);
			}
			c.close();
		}
		catch (SQLException e) { 
			Log.e("Exception on query", e.toString()); 
		}
		
		return ret;
	}
	
	/**
	 * Returns the first app row whose column field equals value. field is placed directly into the
	 * where text, so it must be a real column name; value is bound. On no match the row has _Id -1
	 * and null strings.
	 */
	public RowApp fetchRowApp(String field, String value)
	{
		RowApp row = new RowApp();
		Cursor c = db.query(DATABASE_TABLE_APP, new String[] { 
				"_id","code", "statusapp", "version", "updated","name", "clientsignup", "bkgcolor", "bkgimg", "bkglanding", "lettercolor" },
				field+"=?", new String[] { value }, null, null, null, null);

		if(c.getCount() > 0){
			c.moveToFirst();
			
			row._Id = c.getLong(0);
			row.code = c.getString(1);
			row.status = c.getString(2);
			row.version = c.getString(3);
			row.updated = c.getString(4);
			row.name = c.getString(5);
			row.clientsignup = c.getString(6);
			row.bkgcolor = c.getString(7);
			row.bkgimg = c.getString(8);
			row.bkglanding = c.getString(9);
			row.lettercolor= c.getString(10);

		} else {
			row._Id = -1;
			row.code = null;
			row.status = null;
			row.version =null;
			row.updated = null;
			row.name = null;
			row.clientsignup = null;
			row.bkgcolor = null;
			row.bkgimg = null;
			row.bkglanding = null;
			row.lettercolor= null;
		}
		c.close();
		return row;
	}
	
	/**
	 * Same single-row lookup for buttons; a miss gives _Id and id_app of -1.
	 */
	public RowButton fetchRowButton(String field, String value)
	{
		RowButton row = new RowButton();
		Cursor c = db.query(DATABASE_TABLE_BUTTONS, new String[] { 
				"_id","id_app", "code", "updated", "type", "position", "name", "imageurl", "toupdate" },
				field+"=?", new String[] { value }, null, null, null, null);
		if(c.getCount() > 0){
			c.moveToFirst();
			
			row._Id = c.getLong(0);
			row.id_app = c.getLong(1);
			row.code = c.getString(2);
			row.updated = c.getString(3);
			row.type = c.getString(4);
			row.position = c.getString(5);
			row.name = c.getString(6);
			row.imageurl = c.getString(7);
			row.toupdate = c.getString(8);
		} else {
			row._Id = -1;
			row.id_app = -1;
			row.code = null;
			row.updated = null;
			row.type = null;
			row.position = null;
			row.name = null;
			row.imageurl = null;
			row.toupdate = null;
		}
		c.close();
		
		return row;
	}

	/**
	 * Returns the first URL row matching field; a miss gives -1 ids and a null url.
	 */
	public RowUrl fetchRowUrl(String field, String value)
	{
		RowUrl row = new RowUrl();
		Cursor c = db.query(DATABASE_TABLE_URLS, new String[] { 
				"_id","id_button", "url" },
				field+"=?", new String[] { value }, null, null, null, null);
		if(c.getCount() > 0){
			c.moveToFirst();
			
			row._Id = c.getLong(0);
			row.id_button = c.getLong(1);
			row.url = c.getString(2);
		} else {
			row._Id = -1;
			row.id_button = -1;
			row.url = null;
		}
		c.close();
		
		return row;
	}
	
	/**
	 * Returns the first item matching field. Item ids are not unique across buttons, so a lookup
	 * by itemid may hit any of several rows.
	 */
	public RowItem fetchRowItem(String field, String value)
	{

		RowItem row = new RowItem();
		Cursor c = db.query(DATABASE_TABLE_ITEM, new String[] { 
					"_id", "id_button", "title", "description", "catid","itemid", "last_comment", "dateevent", "link", "numcomments", "email", "price", "subject" },
				field+"=?", new String[] { value }, null, null, null, null);
		if(c.getCount() > 0){
			c.moveToFirst();
			
			row._Id = c.getLong(0);
			row.id_button= c.getLong(1);
			row.title= c.getString(2);
			row.description= c.getString(3);
			row.catid= c.getString(4);
			row.itemid= c.getString(5);
			row.last_comment= c.getString(6);
			row.dateevent= c.getString(7);
			row.link= c.getString(8);
			row.numcomments= c.getString(9);
			row.email= c.getString(10);
			row.price= c.getString(11);
			row.subject= c.getString(12);

		} else {
			row._Id = -1;
			row.id_button= -1;
			row.title= null;
			row.description= null;
			row.catid= null;
			row.itemid= null;
			row.last_comment= null;
			row.dateevent= null;
			row.link= null;
			row.numcomments= null;
			row.email= null;
			row.price= null;
			row.subject= null;

		}

		c.close();
		return row;
	
	}
	
	
	public Cursor CursorAllRowsContact(String valuebutton)
	{
		return db.query(DATABASE_TABLE_CONTACT, new String[] {
					"_id", "id_button", "phone", "email", "comments", "lat", "lng", "address1", "address2", "city", "state", "postal_code", "title" }, 
					"id_button=?", 
					new String[] { valuebutton }, null, null, null, null);
	}
	
	/**
	 * Single-row contact lookup. Unlike the other fetchRow methods, a miss fills the strings with
	 * "" rather than null, so fields can be used without a null check; _Id -1 still marks the
	 * miss.
	 */
	public RowContact fetchRowContact(String field, String value)
	{
		RowContact row = new RowContact();
		Cursor c = db.query(DATABASE_TABLE_CONTACT, new String[] { 
				"_id", "id_button", "phone", "email", "comments", "lat", "lng", "address1", "address2", "city", "state", "postal_code", "title" },
				field+"=?", 
				new String[] { value }, null, null, null, null);
		if(c.getCount() > 0){
			c.moveToFirst();
			
			row._Id = c.getLong(0);
			row.id_button = c.getLong(1);
			row.phone = c.getString(2);
			row.email = c.getString(3);
			row.comments = c.getString(4);
			row.lat = c.getString(5);
			row.lng = c.getString(6);
			row.address1 = c.getString(7);
			row.address2 = c.getString(8);
			row.city = c.getString(9);
			row.state = c.getString(10);
			row.postal_code = c.getString(11);
			row.title = c.getString(12);
		} else {
			row._Id = -1;
			row.id_button = -1;
			row.phone = "";
			row.email = "";
			row.comments = "";
			row.lat = "";
			row.lng ="";
			row.address1 = "";
			row.address2 = "";
			row.city = "";
			row.state = "";
			row.postal_code = "";
			row.title = "";
		}
		c.close();
		
		return row;
	}
	
	/**
	 * Single-row market lookup. A miss gives _Id -1 and empty itemid and total, which
	 * createRowMarket relies on to decide whether to insert.
	 */
	public RowMarket fetchRowMarket(String field, String value)
	{
		RowMarket row = new RowMarket();
		Cursor c = db.query(DATABASE_TABLE_MARKET, new String[] { 
				"_id","id_button", "itemid", "total"  },
				field+"=?", new String[] { value }, null, null, null, null);
		if(c.getCount() > 0){
			c.moveToFirst();
			
			row._Id = c.getLong(0);
			row.id_button = c.getLong(1);
			row.itemid = c.getString(2);
			row.total = c.getString(3);
		} else {
			row._Id = -1;
			row.id_button = -1;
			row.itemid = "";
			row.total = "";
		}
		c.close();
		
		return row;
	}
	
	
	/**
	 * Overwrites every column of the app row with the given _id; a rowId that matches nothing
	 * changes nothing and reports no error.
	 */
	public void updateRowApp(long rowId, String code, String status, String version, String updated, String name, String clientsignup, String bkgcolor, String bkgimg, String bkglanding, String lettercolor)
	{
		
		ContentValues args = new ContentValues();
	  	args.put("code", code);
		args.put("statusapp", status);
		args.put("version", version);
		args.put("updated", updated);
		args.put("name", name);
		args.put("clientsignup", clientsignup);
		args.put("bkgcolor", bkgcolor);
		args.put("bkgimg", bkgimg);
		args.put("bkglanding", bkglanding);
		args.put("lettercolor", lettercolor);
		
		db.update(DATABASE_TABLE_APP, args, "_id="+rowId, null);
	}

	/**
	 * Full overwrite of a button row, including toupdate, which is the only shown way to change
	 * that value after insert.
	 */
	public void updateRowButton(long rowId, long id_app, String code, String updated, String type, String position, String name, String imageurl, String toupdate)
	{
		
		ContentValues args = new ContentValues();
	  	args.put("id_app", id_app);
		args.put("code", code);
		args.put("updated", updated);
		args.put("type", type);
		args.put("position", position);
		args.put("name", name);
		args.put("imageurl", imageurl);
		args.put("toupdate", toupdate);
		
		db.update(DATABASE_TABLE_BUTTONS, args, "_id="+rowId, null);
	}

	public void updateRowCategory(long rowId, long id_button, String title, String catid)
	{
		
		ContentValues args = new ContentValues();
	  	args.put("id_button", id_button);
		args.put("title", title);
		args.put("catid", catid);
		
		db.update(DATABASE_TABLE_CATEGORY, args, "_id="+rowId, null);
	}
	
	/**
	 * Sets numcomments on every item with this itemid, whatever its button.
	 */
	public void updateRowItemComments(String itemid,String total)
	{
		
		ContentValues args = new ContentValues();
	  	
		args.put("numcomments", total);
		
		db.update(DATABASE_TABLE_ITEM, args, "itemid=?", new String[] { itemid });
	}
	
	
	public void updateRowItem(long rowId, long id_button, String title, String description, String catid, String itemid, String last_comment, String dateevent, String link, String numcomments, String email, String price, String subject)
	{
		
		ContentValues args = new ContentValues();
	  	args.put("id_button", id_button);
		args.put("title", title);
		args.put("description", description);
		args.put("catid", catid);
		args.put("itemid", itemid);
		args.put("last_comment", last_comment);
		args.put("dateevent", dateevent);
		args.put("link", link);
		args.put("numcomments", numcomments);
		args.put("email", email);
		args.put("price", price);
		args.put("subject", subject);
		
		db.update(DATABASE_TABLE_ITEM, args, "_id="+rowId, null);
	}
	
	public void updateRowContact(long rowId, long id_button, String phone, String email, String comments, String lat, String lng, String address1, String address2, String city, String state, String postal_code, String title)
	{
		
		ContentValues args = new ContentValues();
	  	args.put("id_button", id_button);
	  	args.put("phone", phone);
	  	args.put("email", email);
	  	args.put("comments", comments);
	  	args.put("lat", lat);
	  	args.put("lng", lng);
	  	args.put("address1", address1);
	  	args.put("address2", address2);
	  	args.put("city", city);
	  	args.put("state", state);
	  	args.put("postal_code", postal_code);
	  	args.put("title", title);
		
		db.update(DATABASE_TABLE_CONTACT, args, "_id="+rowId, null);
	}
	
	/**
	 * Sets the total of one market row by primary key; createRowMarket uses this for entries that
	 * already exist.
	 */
	public void updateRowMarket(long rowId, String total)
	{
		
		ContentValues args = new ContentValues();
	  	args.put("total", total);
		
		db.update(DATABASE_TABLE_MARKET, args, "_id="+rowId, null);
	}
	
	  
    /**
     * Cursor over all buttons, without the id_app and toupdate columns. On SQLException it logs
     * and returns null.
     */
    public Cursor getAllRowsButton()
    {
    	Cursor ret=null;
    	
        try {
        	ret = db.query(DATABASE_TABLE_BUTTONS, new String[] {
                "_id", "code", "updated", "type", "position",
                "name", "imageurl"},
                null, null, null, null, null);
        }
        catch (SQLException e) { 
        	Log.e("Exception on query", e.toString()); 
        }
        
        return ret; 
    }
    
    
    
    /**
     * Cursor over every item of every button, in table order; null on SQLException.
     */
    public Cursor getAllRowsItem()
    {
    	Cursor ret=null;

    	try{
    		ret = db.query(DATABASE_TABLE_ITEM, new String[] {
    				"_id", "id_button", "title", "description", "catid","itemid", "last_comment", "dateevent", "link", "numcomments", "email", "price", "subject" }, 
    				null, 
    				null, null, null, null, null);
    	}catch (SQLException e) { 
    		Log.e("Exception on query", e.toString()); 
    	}
    	
    	return ret; 
    }
    
    
	
	/*
	 * Funcion para lanzar una sql en bd
	 */
    public void ExecuteSQL(String SQL){
    	
    	try{
    		// Runs any statement text as given, with no bound arguments; errors are logged with
    		// the statement text and not passed on.
    		db.execSQL(SQL);
    	}catch (SQLException e) { 
		Log.e("Exception on query SQL: " + SQL, e.toString()); }
    }
    
    
    /*
     * Funcion para consultar una sql en bd
     */
    public Cursor getCursorSQL(String SQL){
    	
    	Cursor ret=null;
    	
    	try 
		{ 
    		// Runs a query with no bound arguments and returns its cursor, or null on any
    		// exception; the caller must close a non-null result.
    		ret = db.rawQuery(SQL, new String[0]);
    	}catch (SQLException e) { 
    		Log.e("Exception on query SQL: " + SQL, e.toString()); 
    	} catch (Exception e){ Log.e("Exception on query SQL: " + SQL, e.toString()); }

    	return ret; 
    }

    
	/**
	 * Holds an app row as the fetch methods return it; _Id -1 marks a placeholder. As inner
	 * classes, these row types need an instance of the helper to be created.
	 */
	class RowApp{
		public long _Id;
		public String code, status, version, updated, name, clientsignup, bkgcolor, bkgimg,bkglanding, lettercolor;  
	} 
	
	/**
	 * Button row; id_app links to RowApp._Id, and -1 in _Id or id_app marks a placeholder.
	 */
	class RowButton{
		public long _Id;
		public long id_app;
		public String code, updated, type, position, name, imageurl, toupdate;  
	}
	
	class RowUrl{
		public long _Id;
		public long id_button;
		public String url;  
	}
	
	class RowCategory{
		public long _Id;
		public long id_button;
		public String title, catid;  
	}
	
	/**
	 * Item row; numbers and dates are stored as text exactly as they were inserted.
	 */
	class RowItem{
		public long _Id;
		public long id_button;
		public String title, description, catid, itemid, last_comment, dateevent, link, numcomments, email, subject, price;   
	}

	/**
	 * Contact row; the coordinates and postal code are kept as text.
	 */
	class RowContact{
		public long _Id;
		public long id_button;
		public String phone, email, comments, lat, lng, address1, address2, city, state, postal_code, title;
	}
	
	/**
	 * Market row; total is text and createRowMarket reads it as an integer.
	 */
	class RowMarket{
		public long _Id;
		public long id_button;
		public String itemid, total;  
	}

}
