/*
 * Menu button that opens ContactActivity and stores its contact rows. getIntent packs the button's
 * id, name, type, color and photo into the extras ContactActivity reads, and the list form of
 * implementData replaces this button's contact rows in the database. The XML form does nothing.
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

public class ContactButton extends SwebButton {

	public ContactButton(Context context, Hashtable<String, String> buttoninfo) {
	    super(context, buttoninfo);
	}

	@Override
	protected Intent getIntent(Activity rootView) {
		// intent, bundle, sColor and sPhoto are not declared here, so they come from the
		// superclass.
		intent = new Intent(rootView.getBaseContext(), ContactActivity.class);
		bundle = new Bundle();
		bundle.putString("id_button", String.valueOf(getButtonId()));
		bundle.putString("button_name", String.valueOf(getName()));
		bundle.putString("type", String.valueOf(getType()));
		bundle.putString("color", sColor);
		bundle.putString("photo", sPhoto);
		intent.putExtras(bundle);
		return intent;
	}

	@Override
	protected void implementData(ArrayList<?> Category, ArrayList<?> Item, swebappsDbHelper Db) {
		// Unchecked cast: Item must hold SwebContact objects, or reading its fields throws
		// ClassCastException.
		ArrayList<SwebContact> arrayItem = (ArrayList<SwebContact>) Item;
		// An empty list returns before the delete, so the rows already stored for this button
		// stay.
		if(arrayItem.isEmpty()){	
			return;	
		}
		
	    // All old rows for this button are deleted first, so a repeated sync adds no duplicates. A
	    // non-numeric button id makes Integer.parseInt throw NumberFormatException.
	    Db.deleteRowContactButton(Integer.parseInt(getButtonId()));
		for(int i=0;i < arrayItem.size();i++){

			Db.createRowContact(Integer.parseInt(getButtonId()), arrayItem.get(i).phone, arrayItem.get(i).email, arrayItem.get(i).comments, arrayItem.get(i).lat, 
					 arrayItem.get(i).lng,arrayItem.get(i).address1, arrayItem.get(i).address2, arrayItem.get(i).city,arrayItem.get(i).state, arrayItem.get(i).postal_code, arrayItem.get(i).title);

		}
		return;
	}

	@Override
	protected void implementData(Element docEle, NodeList btns, swebappsDbHelper Db) {
	}
}
