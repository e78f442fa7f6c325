/*
 * Opens FormCustomActivity with the button's id, app id, name, type, colour and photo as string
 * extras, and stores the questions that SwebButton.onClick parses from the button's XML as item
 * rows. The class is none of the contact, form or directions buttons, so onClick reads its XML
 * with XmlItemParser and the list it gets holds SwebItem objects.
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

/**
 * Button that opens FormCustomActivity. Its items are the form's questions.
 */
public class FormCustomButton extends SwebButton {

	public FormCustomButton(Context context, Hashtable<String, String> buttoninfo){
		super(context, buttoninfo);
	}

	protected Intent getIntent(Activity rootView)
	{
		intent = new Intent(rootView.getBaseContext(),
                FormCustomActivity.class);
  	  	bundle = new Bundle();
  	  	bundle.putString("id_button", getButtonId());
	    bundle.putString("app_id", String.valueOf(getIdApp()));
	    bundle.putString("button_name", getName());
	    // The int type goes back to its decimal string, so the activity reads every extra with
	    // getString.
	    bundle.putString("type", String.valueOf(getType()));
	    bundle.putString("color", sColor);
	    bundle.putString("photo", sPhoto);
	    intent.putExtras(bundle);
	    return intent;
	}

	// An empty list keeps the stored questions; otherwise this button's rows are replaced.
	protected void implementData(ArrayList<?> Category, ArrayList<?> Item, swebappsDbHelper Db){
		final ArrayList<SwebItem> arrayItem = (ArrayList<SwebItem>) Item;
		if (!arrayItem.isEmpty()) {
			// The button id must be a number, or parsing throws here and onClick logs the failure
			// before this overload changes any row.
			Db.deleteRowItemByIdButton(Integer.parseInt(getButtonId()));
			for (int i = 0; i < arrayItem.size(); i++) {
				Db.createRowItem(Long.parseLong(getButtonId()),
						arrayItem.get(i).title,
						arrayItem.get(i).description,
						arrayItem.get(i).catid,
						arrayItem.get(i).itemid,
						arrayItem.get(i).last_comment,
						arrayItem.get(i).dateevent,
						arrayItem.get(i).link,
						arrayItem.get(i).numcomments,
						arrayItem.get(i).email,
						arrayItem.get(i).price,
						arrayItem.get(i).subject);
			}
		}
	}

	/**
	 * The form needs nothing from the DOM, so this overload leaves the database alone.
	 */
	protected void implementData(Element docEle, NodeList btns, swebappsDbHelper Db){
	}
}
