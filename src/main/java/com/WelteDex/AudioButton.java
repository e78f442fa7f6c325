/*
 * Opens AudioListActivity for an audio button and refreshes the button's stored data. getIntent
 * passes the button's id, app id, name, colour, photo and type as string extras. Data comes in one
 * of two ways: a list of items, which replaces the button's item rows, or an XML element, which
 * replaces its URL row.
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

public class AudioButton extends SwebButton {
	
	private Intent intent;
	private Bundle bundle;
	
	public AudioButton(Context ctx, Hashtable<String,String> buttoninfo){
		super(ctx, buttoninfo);
	}
	
	@Override
	protected Intent getIntent(Activity rootView) {
		intent = new Intent(rootView.getBaseContext(), AudioListActivity.class);
		bundle =  new Bundle();
		bundle.putString( "id_button", getButtonId());
		bundle.putString( "app_id", String.valueOf(getIdApp()));
		bundle.putString( "button_name", getName());
		bundle.putString( "color", sColor);
		bundle.putString( "photo", sPhoto);
		bundle.putString( "type", String.valueOf(getType()));
		intent.putExtras(bundle);
		return intent;
	}

	@Override
	protected void implementData(ArrayList<?> Category, ArrayList<?> Item, swebappsDbHelper Db) {
		@SuppressWarnings("unchecked")
		ArrayList<SwebItem> arrayItem = (ArrayList<SwebItem>) Item;
		// An empty list leaves the existing rows untouched. Otherwise every row for this button is
		// deleted before the new ones are written, so repeated refreshes do not pile up
		// duplicates.
		if (!arrayItem.isEmpty()){
			// The button id is parsed as an int here and as a long below, so it must be numeric or
			// parsing throws NumberFormatException.
			Db.deleteRowItemByIdButton(Integer.parseInt(getButtonId()));
			for (int i=0; i<arrayItem.size(); i++){
				String link = arrayItem.get(i).link;
				Db.createRowItem(Long.parseLong(getButtonId()),arrayItem.get(i).title, arrayItem.get(i).description, arrayItem.get(i).catid, arrayItem.get(i).itemid, arrayItem.get(i).last_comment, arrayItem.get(i).dateevent, link, arrayItem.get(i).numcomments,arrayItem.get(i).email, 
						arrayItem.get(i).price, arrayItem.get(i).subject);
			}
		}
	}
	
	@Override
	protected void implementData(Element docEle, NodeList btns, swebappsDbHelper Db) {
		
		NodeList ndbtns;
		String sSQL_Del_Urls;
		
		// The URL row is deleted even when the document holds no item, so a document without items
		// leaves the button with no URL.
		sSQL_Del_Urls = "DELETE FROM URLS WHERE id_button = " + getButtonId(); 
		Db.ExecuteSQL(sSQL_Del_Urls);
		NodeList elementsByTagName = docEle.getElementsByTagName("item");	
		if(elementsByTagName != null && elementsByTagName.getLength()>0){					
			// Only the first item is read, and of it only the value of its first child's first
			// child.
			ndbtns = elementsByTagName.item(0).getChildNodes();					
			Db.createRowUrl(Integer.parseInt(getButtonId()), ndbtns.item(0).getFirstChild().getNodeValue());					
		}
		
	}
	
	
}
