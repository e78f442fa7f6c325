/*
 * Button that opens WebViewActivity and keeps its target URL in the URLS table. getIntent passes
 * the button's id, app id, name and type as strings under the keys WebViewActivity reads. No
 * "link" key is passed, so the activity gets its URL from the database rows written by the XML
 * import below.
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

public class WebsiteButton extends SwebButton {
	public WebsiteButton(Context context, Hashtable<String, String> buttoninfo) {
		super(context, buttoninfo);
	}
	/**
	 * Replaced with a new Intent on every getIntent call.
	 */
	private Intent intent;
	
	@Override
	protected Intent getIntent(Activity rootView) {
		intent = new Intent(rootView.getBaseContext(), WebViewActivity.class);
		// Key names must match those read in WebViewActivity.onCreate.
		bundle = new Bundle();
		bundle.putString("id_button", getButtonId());
		bundle.putString("app_id", String.valueOf(getIdApp()));
		bundle.putString("button_name",getName());
		bundle.putString("type",String.valueOf(getType()));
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
		// Old rows for this button are removed first, so importing again replaces the URL instead
		// of adding a second row.
		String sSQL_Del_Urls="DELETE FROM URLS WHERE id_button = "+getButtonId() ;
		Db.ExecuteSQL(sSQL_Del_Urls);
		NodeList nl = docEle.getElementsByTagName("item");
		// With no item element the old rows are still deleted and nothing is inserted.
		if(nl != null && nl.getLength() > 0) {
				// Only the first item is used, and the URL is the text of its first child node.
				Element el = (Element)nl.item(0);
				NodeList ndbtns=el.getChildNodes();
				// The first child of the first item holds the URL
				Db.createRowUrl(Integer.parseInt(this.getButtonId()), ndbtns.item(0).getFirstChild().getNodeValue());
		}
	}

}
