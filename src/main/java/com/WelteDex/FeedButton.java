/*
 * Menu button that opens FeedListActivity and stores the feed address it loads from. getIntent
 * passes the button id, app id, name, color, photo and type as extras. The XML form of
 * implementData clears the button's URLS rows, then stores one value from the document's first
 * item. The list form does nothing.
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

public class FeedButton extends SwebButton {

	/**
	 * Declaring this field hides the superclass's intent field, so getIntent writes here instead.
	 */
	private Intent intent;

	public FeedButton(Context context, Hashtable<String, String> buttoninfo) {
	    super(context, buttoninfo);
	}
	
	@Override
	protected Intent getIntent(Activity rootView) {
		intent = new Intent(rootView.getBaseContext(), FeedListActivity.class);
	    bundle = new Bundle();
		bundle.putString("id_button", getButtonId());
		// The app id is passed only by this button; FeedListActivity reads it into its app_id
		// field.
		bundle.putString("app_id", String.valueOf(getIdApp()));
		bundle.putString("button_name", getName());
		bundle.putString("color", sColor);
		bundle.putString("photo", sPhoto);
		bundle.putString("type", String.valueOf(getType()));
		
		intent.putExtras(bundle);
		return intent;		
	}

	
	@Override
	protected void implementData(ArrayList<?> arrayCategory, ArrayList<?> arrayItem, swebappsDbHelper Db) {
	}


	@Override
	protected void implementData(Element docEle, NodeList btns, swebappsDbHelper Db) {

		
		// Clears every stored URL for this button first, so after a sync it has at most one, and
		// none when the document has no item.
		String sSQL_Del_Urls = "DELETE FROM URLS WHERE id_button = " + getButtonId();
		Db.ExecuteSQL (sSQL_Del_Urls);

		// Only the first <item> is read, and only the text of its first child element. For example
		// <item><link>X</link></item> stores X.
		NodeList   elementsByTagName = docEle.getElementsByTagName("item");
		
		// No item element means nothing is inserted, and the button is left with no URL row.
		if ((elementsByTagName != null) && (elementsByTagName.getLength() > 0)) {
			    // Elements only, so whitespace between the tags is skipped.
			    NodeList ndbtns = ((Element) elementsByTagName.item(0)).getElementsByTagName("*");
			    Db.createRowUrl(Integer.parseInt(getButtonId()), ndbtns.item(0).getTextContent());
		       
		    }
		}

}
