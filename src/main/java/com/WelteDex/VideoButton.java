/*
 * Describes a button whose items are media entries. It stores the fetched items for this button in
 * the database and opens VideoListActivity with this button's id, app id, name, type, color and
 * photo passed as string extras.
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

public class VideoButton extends SwebButton {
	private Intent intent;
	private Bundle bundle;

	public VideoButton(Context ctx, Hashtable<String, String> buttoninfo) {
		super(ctx, buttoninfo);
	}

	/**
	 * The XML-element variant does nothing for this button type; only the list variant stores
	 * data.
	 */
	@Override
	protected void implementData(Element docEle,
			NodeList btns, swebappsDbHelper Db) {

	}

	@Override
	protected void implementData(ArrayList<?> Category,
			ArrayList<?> Item, swebappsDbHelper Db) {
		// Unchecked cast: every element is read as a SwebItem field by field.
		ArrayList<SwebItem> arrayItem = (ArrayList<SwebItem>) Item;
		// An empty list leaves the stored rows as they are; otherwise every row for this button is
		// deleted before the new items are inserted, so the table ends up holding just this batch.
		if (!arrayItem.isEmpty()) {
			// The button id string is parsed as an int here and as a long for each insert, so it
			// must be numeric.
			Db.deleteRowItemByIdButton(Integer.parseInt(getButtonId()));
			for(int i =0; i < arrayItem.size();i++){
				String link = arrayItem.get(i).link;
				Db.createRowItem(Long.parseLong(getButtonId()), arrayItem.get(i).title, 
						arrayItem.get(i).description, arrayItem.get(i).catid, 
						arrayItem.get(i).itemid, arrayItem.get(i).last_comment,arrayItem.get(i).dateevent,link, 
						arrayItem.get(i).numcomments, arrayItem.get(i).email, arrayItem.get(i).price, arrayItem.get(i).subject);
			}
		}

	}

	@Override
	protected Intent getIntent(Activity ac) {
		// Each call builds a new Intent and Bundle and overwrites both fields.
		intent = new Intent(ac.getBaseContext(), VideoListActivity.class);

		bundle = new Bundle();
		bundle.putString("id_button", this.getButtonId());
		bundle.putString("app_id", String.valueOf(this.getIdApp()));
		bundle.putString("button_name", this.getName());
		bundle.putString("color", sColor);
		bundle.putString("photo", sPhoto);
		bundle.putString("type", String.valueOf(this.getType()));
		intent.putExtras(bundle);
		return intent;
	}

}
