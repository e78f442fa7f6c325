/*
 * Opens TipCalculatorActivity with only the button's name, colour and photo as extras; the
 * calculator gets no ids or type. When its update flag is set, onClick still downloads and parses
 * its XML and rewrites the button row, but nothing here stores from it.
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
 * Button that opens the tip calculator. It loads no category or item data, so both
 * implementData overloads are empty.
 */
public class TipButton extends SwebButton {

	public TipButton(Context context, Hashtable<String, String> buttoninfo){
		super(context, buttoninfo);
	}

	protected Intent getIntent(Activity rootView) {

		intent = new Intent(rootView.getBaseContext(),
				TipCalculatorActivity.class);
		bundle = new Bundle();
		// String.valueOf turns a missing name into the text "null".
		bundle.putString("button_name", String.valueOf(this.getName()));
		bundle.putString("color", sColor);
		bundle.putString("photo", sPhoto);
		intent.putExtras(bundle);

		return intent;
	}

	@Override
	protected void implementData(ArrayList<?> arrayCategory,
			ArrayList<?> arrayItem, swebappsDbHelper Db) {

	}

	@Override
	protected void implementData(Element docEle, NodeList btns,
			swebappsDbHelper Db) {

	}

}
