/*
 * Menu button that opens MapviewMultipleActivity and stores its contact rows. It builds extras
 * with just the button id and name, then replaces this button's contact rows from a list of
 * SwebContact. The XML form of implementData does nothing.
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

public class DirectionsButton extends SwebButton {

	public DirectionsButton(Context context, Hashtable<String, String> buttoninfo) {
	    super(context, buttoninfo);
	}

	@Override
	protected Intent getIntent(Activity rootView) {
		// Unlike ContactButton, no color, photo or type is passed to the map screen.
		intent = new Intent(rootView.getBaseContext(), MapviewMultipleActivity.class);
		bundle = new Bundle();
		bundle.putString("id_button", String.valueOf(getButtonId()));
		bundle.putString("button_name", String.valueOf(getName()));
		intent.putExtras(bundle);
		return intent;
	}

	@Override
	protected void implementData(ArrayList<?> Category, ArrayList<?> Item, swebappsDbHelper Db) {
		// Item must hold SwebContact objects; an empty list returns early and leaves existing rows
		// untouched.
		ArrayList<SwebContact> arrayItem = (ArrayList<SwebContact>) Item;
		if(arrayItem.isEmpty()){	
			return;	
		}
		
	    // Deletes this button's old rows before inserting, so each SwebContact yields one fresh
	    // row. The button id must parse as an int.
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
