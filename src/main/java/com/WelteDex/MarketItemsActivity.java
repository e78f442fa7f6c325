/*
 * Shows the items of one button and category from the local database as a list. The type extra
 * picks the query and row layout: 11 or 19 use the category query and the market row, and any
 * other value uses the bookmark query and the plain row. A view binder fills each row with
 * stripes, title, description, a bookmark star or a price button, and a thumbnail cached in app
 * storage. The launch extras are kept in static fields, which the menu and row-click handlers
 * forward to the bookmark, cart or item screens.
 */
package com.WelteDex;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class MarketItemsActivity extends ListActivity {

	private SwebAppsUtility oUtility;
	private SimpleCursorAdapter cursorAdapter;
	private Cursor cursor;
	public static swebappsDbHelper Db = null;
	/**
	 * Static and shared by every instance: each onCreate overwrites them, and the menu, row-click
	 * and button listeners read whatever values are current when they run.
	 */
	public static String app_id = "";
	public static String button_id = "";
	public static String button_name = "";
	public static String catid = "";
	public static String type = "";
	public static String sColor = "";
	public static String sPhoto = "";
	/**
	 * Set to the app's files directory in onCreate; stays null until an instance has been created
	 * with extras.
	 */
	public static File oFiles;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		
		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setDivider(null);

		Bundle extras = getIntent().getExtras();
		// Missing keys fall back to defaults: catid "0", color "000000", and empty for the rest.
		// Without any extras the method returns before the title, background and list are set up.
		if (extras != null) {
			button_id = (extras.getString("id_button") != null) ? extras
					.getString("id_button") : "";
			app_id = (extras.getString("app_id") != null) ? extras
					.getString("app_id") : "";
			button_name = (extras.getString("button_name") != null) ? extras
					.getString("button_name") : "";
			catid = (extras.getString("catid") != null) ? extras
					.getString("catid") : "0";
			type = (extras.getString("type") != null) ? extras
					.getString("type") : "";
			sColor = (extras.getString("color") != null) ? extras
					.getString("color") : "000000";
			sPhoto = (extras.getString("photo") != null) ? extras
					.getString("photo") : "";

		} else
			return;

		oFiles = getFilesDir();

		setTitle(button_name);

		// BackGround

		RelativeLayout tlyl = (RelativeLayout) findViewById(R.id.RootLayout);

		// Color.parseColor throws IllegalArgumentException if the extra is not a valid hex color.
		if (!sColor.equals("")) {
			int currentColor = Color.parseColor("#" + sColor);
			tlyl.setBackgroundColor(currentColor);
		}
		if (!sPhoto.equals("")) {
			// A photo extra lays the stored background file over the color, replacing it as the
			// layout's background.
			Drawable d = Drawable.createFromPath("/data/data/com.WelteDex/files/background");
			tlyl.setBackgroundDrawable(d);
		}

		oUtility = new SwebAppsUtility();

		// The list is only built when a button id was passed; otherwise the screen stays empty.
		if (button_id != "") {

			// the fields to map
			// define the XML layout row views we want to map the content to.
			int[] displayViews = new int[] { R.id.itemlist };
			// Only one field is mapped, so the binder below runs once per row with the
			// R.id.itemlist view, and it must contain the child views looked up there.
			String[] displayFields = new String[] { "link" };

			swebappsDbHelper Db = new swebappsDbHelper();
			Db.OpenDataBase();

			// Fill List
			// Returns a Cursor over all the rows in the items table
			// specified
			if (Integer.parseInt(type) == 11 || Integer.parseInt(type) == 19) {
				cursor = Db.CursorAllRowsItemCategory(button_id, catid);
			} else {
				cursor = Db.CursorAllRowsItemBookmark(button_id, catid);
			}

			// Create the adapter to bind the cursor to the list.
			if (Integer.parseInt(type) == 11 || Integer.parseInt(type) == 19) {
				cursorAdapter = new SimpleCursorAdapter(this, R.layout.itemmarket,
						cursor, displayFields, displayViews);
			} else {
				cursorAdapter = new SimpleCursorAdapter(this, R.layout.itemlist,
						cursor, displayFields, displayViews);
			}

			// Returning true makes the adapter skip its default text binding, so this binder alone
			// fills the row. Columns are read by index: 2 title, 3 description, 5 item id, 7
			// prefix, 8 image source, 11 price, 14 bookmark.
			cursorAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

				public boolean setViewValue(View view, Cursor cursor,
						int columnIndex) {

					// Even positions get stripe 1 and odd positions get stripe 2, so row 0 uses
					// stripe 1 and row 3 uses stripe 2.
					if (((cursor.getPosition()) % 2) == 0) {
						view.setBackgroundResource(R.color.zebrastripe1);
					} else {
						view.setBackgroundResource(R.color.zebrastripe2);
					}

					TextView txtTitle = (TextView) view
							.findViewById(R.id.textTitle);
					String textTitle = cursor.getString(2);
					txtTitle.setText(textTitle);

					// Final so the click listeners created for this row keep this row's item id.
					final String itemid = cursor.getString(5);

					TextView txtDescrip = (TextView) view
							.findViewById(R.id.textDescription);
					// For type 20 the description reads "column 7 - column 3"; for type 5 it is
					// hidden.
					if (Integer.parseInt(type) == 20) {
						txtDescrip.setText(cursor.getString(7) + " - "
								+ cursor.getString(3));
					} else
						txtDescrip.setText(cursor.getString(3));
					if (Integer.parseInt(type) == 5) {
						txtDescrip.setVisibility(View.GONE);
					}

					if (Integer.parseInt(type) != 11
							&& Integer.parseInt(type) != 19) {
						final ToggleButton btnBookmark = (ToggleButton) view
								.findViewById(R.id.bookmark);

						// A null bookmark column means the item is not bookmarked. The tag "0" or
						// "1" holds the state that the click listener flips, because the toggle's
						// own checked state is not used.
						String bookmark = cursor.getString(14);
						if (bookmark == null) {
							btnBookmark.setBackgroundResource(R.drawable.star2);
							btnBookmark.setTag("0");
						} else {
							btnBookmark.setBackgroundResource(R.drawable.star1);
							btnBookmark.setTag("1");
						}
						// All toggle texts are blanked so only the star background shows.
						btnBookmark.setText("");
						btnBookmark.setTextOn("");
						btnBookmark.setTextOff("");

						btnBookmark.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// Each click opens its own helper, adds or removes the bookmark
								// row, reloads the cursor and closes the helper before showing the
								// dialog.
								swebappsDbHelper Db = new swebappsDbHelper();
								Db.OpenDataBase();
								String sMensaje;
								if (btnBookmark.getTag().equals("0")) {
									Db.createRowBookmark(
											Integer.parseInt(button_id),
											itemid);
									btnBookmark
											.setBackgroundResource(R.drawable.star1);
									sMensaje = getString(R.string.save_to_bookmark);
									btnBookmark.setTag("1");
								} else {
									Db.deleteRowBookmarkItem(
											Integer.parseInt(button_id),
											itemid);
									btnBookmark
											.setBackgroundResource(R.drawable.star2);
									sMensaje = getString(R.string.delete_bookmark);
									btnBookmark.setTag("0");
								}
								// The list reads the rows again, so a row bound later shows
								// the stored star.
								cursorAdapter.changeCursor(Db.CursorAllRowsItemBookmark(button_id, catid));
								Db.close();
								AlertDialog alertDialog = new AlertDialog.Builder(
										v.getContext()).create();
								alertDialog
										.setTitle(getString(R.string.add_bookmark));
								alertDialog.setMessage(sMensaje);
								// The OK button only dismisses the dialog.
								alertDialog.setButton(getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												return;
											}
										});
								alertDialog.show();
							}
						});
					} else {
						if (Integer.parseInt(type) == 11) {
							ToggleButton priceControl = (ToggleButton) view
									.findViewById(R.id.pricebutton);
							if (priceControl != null) {
								if (cursor.getString(11) != ""
										&& (Integer.parseInt(type) == 11)) {
									priceControl.setVisibility(View.VISIBLE);
									NumberFormat numberFormat = DecimalFormat
											.getInstance();
									// Two fixed decimals in the default locale, prefixed by the
									// currency string; for example 1234.5 becomes currency +
									// "1,234.50" in a US locale.
									numberFormat.setMaximumFractionDigits(2);
									numberFormat.setMinimumFractionDigits(2);
									float ftempPrice = cursor.getFloat(11);
									// A price of zero or less hides the button.
									if (ftempPrice > 0) {
										final String precio = getString(R.string.currency)+ numberFormat.format(ftempPrice);
										priceControl.setText(precio);
										priceControl.setTextOn(precio);
										priceControl.setTextOff(precio);
										// The item id is stored on the button so the listener
										// reads it back from the clicked view.
										priceControl.setTag(itemid);
										
										priceControl.setOnClickListener(new View.OnClickListener() {
													public void onClick(View v) {
														swebappsDbHelper Db = new swebappsDbHelper();
														Db.OpenDataBase();
														String sMensaje="";
														// The button id must parse as an integer; the item
														// id comes from the tag set above.
														Db.createRowMarket(Integer.parseInt(button_id),
																((ToggleButton) v).getTag().toString(),"-999");
														sMensaje = getString(R.string.save_to_cart);
														Db.close();
														AlertDialog alertDialog = new AlertDialog.Builder(v.getContext()).create();
														alertDialog.setTitle(getString(R.string.add_cart));
														alertDialog.setMessage(sMensaje);
														alertDialog.setButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
																	public void onClick(DialogInterface dialog,int which) {
																		return;
																	}
																});
														alertDialog.show();
													}
												});
									} else
										priceControl.setVisibility(View.GONE);
								}
							}
						}
					}
					ImageView typeControl = (ImageView) view
							.findViewById(R.id.imagebutton);
					if (typeControl != null) {
						Drawable d;
						// Column 8 must not be null, because equals is called on it. An empty
						// value hides the image.
						String src = cursor.getString(8);
						if (!src.equals("")) {
							// Example: source "dir/photo.png" gives the extension "png", the local
							// name "img_photo.png_th.png" and the download "dir/photo.png_th.png".
							String[] pathUrl = src.split("/");
							String[] pathParts = pathUrl[pathUrl.length - 1]
									.split("\\.");
							String picExtension = pathParts[(pathParts.length - 1)];
							String sNombre = "img_"
									+ pathUrl[pathUrl.length - 1] + "_th."
									+ picExtension;
							File filefoto = new File("/data/data/com.WelteDex/files/"
									+ sNombre);
							// The thumbnail is downloaded only if the cached file is missing or
							// empty, and later binds reuse it.
							if (!filefoto.exists() || filefoto.length() == 0)
								oUtility
										.saveImageToLocal(src + "_th."
												+ picExtension, sNombre,
												getApplicationContext());
							d = Drawable.createFromPath("/data/data/com.WelteDex/files/"
									+ sNombre);
							typeControl.setImageDrawable(d);
						} else {
							typeControl.setVisibility(View.GONE);
						}
					}

					return true;
				}
			});

			// assign adapter data to the display
			setListAdapter(cursorAdapter);
			Db.CloseDatabase();
		}
		getListView().setTextFilterEnabled(true);
		// With no color extra the default "000000" applies here; an invalid hex value throws, as
		// in the background step.
		getListView().setCacheColorHint(Color.parseColor("#" + sColor));

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();

		// Type 11 gets the market menu, type 19 gets no menu, and any other type gets the item
		// menu. Returning true shows the menu even when it is empty.
		if (Integer.parseInt(type) == 11) {
			inflater.inflate(R.menu.menu_listmarket, menu);
		} else if (Integer.parseInt(type) != 19) {
			inflater.inflate(R.menu.menu_listitem, menu);
		}

		return true;
	}

	/**
	 * Both entries forward the same six static values, so the opened screen sees the latest
	 * launch's button, category and styling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isReturn;
		switch (item.getItemId()) {
		case R.id.item_ShowBookmark:
			Intent intent = new Intent(this, BookmarkActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("id_button", MarketItemsActivity.button_id);
			bundle.putString("app_id", MarketItemsActivity.app_id);
			bundle.putString("catid", MarketItemsActivity.catid);
			bundle.putString("type", MarketItemsActivity.type);

			bundle.putString("photo", MarketItemsActivity.sPhoto);
			bundle.putString("color", MarketItemsActivity.sColor);

			intent.putExtras(bundle);
			startActivity(intent);
			isReturn = true;
			break;
		case R.id.item_ShowCart:
			Intent oIntent = new Intent(this, CartActivity.class);
			Bundle args = new Bundle();
			args.putString("id_button", MarketItemsActivity.button_id);
			args.putString("app_id", MarketItemsActivity.app_id);
			args.putString("catid", MarketItemsActivity.catid);
			args.putString("type", MarketItemsActivity.type);

			args.putString("photo", MarketItemsActivity.sPhoto);
			args.putString("color", MarketItemsActivity.sColor);

			oIntent.putExtras(args);
			startActivity(oIntent);
			isReturn = true;
			break;
		default:
			isReturn = super.onOptionsItemSelected(item);
		}
		return isReturn;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)  {
		super.onListItemClick(l, v, position, id);
		// Get the cursor, positioned to the corresponding row in the result set
		Cursor cursor = (Cursor) l.getAdapter().getItem(position);

		String itemid = cursor.getString(5);

		String itemname = cursor.getString(2);
		String numcomment = cursor.getString(9);
		String sLink = cursor.getString(8);
		String description = cursor.getString(3);

		String bookmark = "";
		// Only the bookmark query has column 14, so for types 11 and 19 an empty bookmark is
		// passed on.
		if (Integer.parseInt(type) != 11 && Integer.parseInt(type) != 19)
			bookmark = cursor.getString(14);
		// A description starting with "http" (which also matches "https") opens in a viewer
		// through ACTION_VIEW; otherwise the item screen opens with this row's values.
		if (description.length() >= 4
				&& description.substring(0, 4).equals("http")) {
			Uri uri = Uri.parse(description);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} else {
			Intent intent = new Intent(getBaseContext(), MarketItemActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("id_button", button_id);
			bundle.putString("app_id", app_id);
			bundle.putString("catid", catid);
			bundle.putString("type", type);
			bundle.putString("itemid", itemid);
			bundle.putString("button_name", itemname);
			bundle.putString("bookmark", bookmark);
			bundle.putString("numcomment", numcomment);

			bundle.putString("photo", sPhoto);
			bundle.putString("color", sColor);
			bundle.putString("link", sLink);
			intent.putExtras(bundle);
			startActivity(intent);

		}
	}
}
