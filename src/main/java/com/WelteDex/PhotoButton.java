/*
 * Opens the photo gallery for one button and keeps that button's stored items in sync with freshly
 * fetched data. getIntent packs the button's identity and styling into string extras that
 * PhotoGalleryActivity reads on start. The list-based implementData replaces every stored row for
 * the button with the new items, and the XML-based overload does nothing.
 */
package com.WelteDex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PhotoButton extends SwebButton {
	
	public PhotoButton(Context context,
			Hashtable<String, String> buttoninfo) {
		super(context, buttoninfo);
		
	}
	
	@Override
	protected Intent getIntent(Activity rootView){
		// Assigns the inherited intent and bundle fields rather than locals, so each call replaces
		// whatever a previous call left in them.
		intent = new Intent(rootView, PhotoGalleryActivity.class);
		bundle = new Bundle();

		// These keys must match the ones PhotoGalleryActivity.onCreate reads; no "imageposition"
		// is sent, so the gallery opens at position 0.
		bundle.putString("id_button", this.getButtonId());
		bundle.putString("app_id", String.valueOf(this.getIdApp()));
		bundle.putString("button_name", this.getName());
		bundle.putString("color", sColor);
		bundle.putString("photo", sPhoto);
		bundle.putString("type", String.valueOf(this.getType()));
		intent.putExtras(bundle);
		return intent;
	}

	@Override
	protected void implementData(ArrayList<?> Category,
			ArrayList<?> Item,
			swebappsDbHelper Db) {
		
		ArrayList<SwebItem> arrayItem = (ArrayList<SwebItem>) Item;
		// An empty list leaves the existing rows untouched; otherwise all rows of this button are
		// deleted first so the loop rebuilds them without duplicates.
		if (!arrayItem.isEmpty()) {
			
			Db.deleteRowItemByIdButton(Integer.parseInt(this.getButtonId()));
			
			for (int i = 0; i < arrayItem.size(); i++) {

					String link = arrayItem.get(i).link;
					
					// Items with an empty link are not stored, because the gallery derives each
					// thumbnail's file name from the link.
					if ( ! link.equals("") )
					Db.createRowItem(Long.parseLong(this.getButtonId()), 
							arrayItem.get(i).title,
							arrayItem.get(i).description,  
							arrayItem.get(i).catid,
							arrayItem.get(i).itemid,
							arrayItem.get(i).last_comment,
							arrayItem.get(i).dateevent, 
							link, 
							arrayItem.get(i).numcomments,
							arrayItem.get(i).email,
							arrayItem.get(i).price,
							arrayItem.get(i).subject);
			}
		}

	}

	@Override
	protected void implementData(Element docEle, NodeList btns,
			swebappsDbHelper Db) {
		
	}
	
}
