/*
 * Defines a button type that opens the basic contact form and stores the contact data behind that
 * form. getIntent packs this button's id, app id, name, type and styling into the extras that
 * FormBasicActivity reads. The two implementData overloads replace the stored contact rows of this
 * button, one from a parsed list of contacts and one from an XML document.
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

public class FormButton extends SwebButton {

	public FormButton(Context context, Hashtable<String, String> buttoninfo){
		super(context, buttoninfo);
	}
	
	protected Intent getIntent(Activity rootView)
	{
		intent = new Intent(rootView.getBaseContext(),
                FormBasicActivity.class);
  	  	bundle = new Bundle();
  	  	bundle.putString("id_button", getButtonId());
	    bundle.putString("app_id", String.valueOf(getIdApp()));
	    bundle.putString("button_name", getName());
	    bundle.putString("type", String.valueOf(getType()));
	    // FormBasicActivity does not read catid.
	    bundle.putString("catid", "0");
	    bundle.putString("color", sColor);
	    bundle.putString("photo", sPhoto);
	    intent.putExtras(bundle);
	    return intent;
	}
	
	// methods implement data after the get
	protected void implementData(ArrayList<?> Category, ArrayList<?> Item, swebappsDbHelper Db){
		// Existing rows are deleted only when new data is present, so an empty list keeps what was
		// stored before.
		final ArrayList<SwebContact> arrayItem = (ArrayList<SwebContact>) Item;
		if (!arrayItem.isEmpty()) {
			// The button id must be numeric; otherwise Integer.parseInt throws before anything is
			// deleted.
			Db.deleteRowContactButton(Integer.parseInt(getButtonId()));
    		for (int i = 0; i < arrayItem.size(); i++) {
    			Db.createRowContact(Integer.parseInt(getButtonId()),
						arrayItem.get(i).phone,
						arrayItem.get(i).email,
						arrayItem.get(i).comments,
						arrayItem.get(i).lat,
						arrayItem.get(i).lng,
						arrayItem.get(i).address1,
						arrayItem.get(i).address2,
						arrayItem.get(i).city,
						arrayItem.get(i).state,
						arrayItem.get(i).postal_code,
						arrayItem.get(i).title);
    		}
		}
	}
	
	protected void implementData(Element docEle, NodeList btns, swebappsDbHelper Db){
		int id_button = Integer.parseInt(getButtonId());
		// getElementsByTagName searches all descendants, so every item element in the document is
		// stored under this button.
		NodeList oNodes = docEle.getElementsByTagName("item");
		if (oNodes != null && oNodes.getLength() > 0) {
			Db.deleteRowContactButton(id_button);
			for (int i = 0; i < oNodes.getLength(); i++) {

	        	String phone = "";
	        	String email = "";
	        	String comments = "";
	        	String lat = "";
	        	String lng = "";
	        	String address1 = "";
	        	String address2 = "";
	        	String city = "";
	        	String state = "";
	        	String postal_code = "";
	        	String title = "";
	        	
				// Children are read by position, not by tag. The first child node gives the email
				// and the second the address1 value, and each must exist; all other fields are
				// stored empty.
				NodeList nditems = oNodes.item(i).getChildNodes();
				if (nditems.item(0).hasChildNodes())
					email = nditems.item(0).getFirstChild().getNodeValue();				
				if (nditems.item(1).hasChildNodes())
					address1 = nditems.item(1).getFirstChild().getNodeValue();
								
				Db.createRowContact(id_button, phone, email, comments, lat, lng, address1, address2,
                        city, state, postal_code, title);
			}
		}
	}
}
