/*
 * The button's values live only in the Hashtable handed to the constructor, and the getters read
 * it on each call, so a missing key gives null for the strings and a parse exception for getType
 * and getRowId. onClick reads the same table for its update flag and writes most of its values
 * back after an update.
 */
package com.WelteDex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageButton;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * A button of the main screen, built from the button row that RootActivity puts in a Hashtable.
 * Each type stores its data (implementData) and opens its own screen (getIntent).
 */
public abstract class SwebButton extends ImageButton {
	static final String TAG = SwebButton.class.getSimpleName();

	/**
	 * Set by the subclasses' getIntent and replaced on each call.
	 */
	protected Intent intent;
	protected Bundle bundle;
	protected String sColor = "";
	protected String sPhoto = "";

	/**
	 * Only the reference is kept, so later changes to the caller's table show through the getters.
	 */
	private Hashtable<String, String> buttoninfo;

	public SwebButton(Context context, Hashtable<String, String> buttoninfo) {
		super(context);
		this.buttoninfo = buttoninfo;
		// Either may be null when the row lacks the key.
		sColor = buttoninfo.get("color");
		sPhoto = buttoninfo.get("photo");
		// the button's image, saved by RootActivity under the button id
		setImageDrawable(Drawable.createFromPath("/data/data/com.WelteDex/files/" + getButtonId()));
	}

	public String getButtonId() {
		return buttoninfo.get("id_button");
	}

	public String getIdApp() {
		return buttoninfo.get("app_id");
	}

	public String getName() {
		return buttoninfo.get("button_name");
	}

	public int getType() {
		return Integer.parseInt(buttoninfo.get("type"));
	}

	public long getRowId() {
		// Throws NumberFormatException when _id is missing or not a number; onClick calls it when
		// rewriting the row.
		return Long.parseLong(buttoninfo.get("_id"));
	}

	protected abstract Intent getIntent(Activity rootView);

	protected abstract void implementData(ArrayList<?> Category, ArrayList<?> Item, swebappsDbHelper Db);

	protected abstract void implementData(Element docEle, NodeList btns, swebappsDbHelper Db);

	/**
	 * Runs off the UI thread. When the button is marked to update, its XML is fetched and handed
	 * to both implementData overloads, the DOM one first. A failure is logged and the stored data
	 * stays as it was.
	 */
	public void onClick() {
		// Comparing from the literal also handles a missing flag, which skips the update like any
		// value other than 1.
		if (!"1".equals(buttoninfo.get("toupdate")))
			return;
		swebappsDbHelper Db = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(RootActivity.xml_url_button + getButtonId()).openConnection();
			InputStream is = conn.getInputStream();
			// The body is buffered once so the DOM parser and the SAX parser each read it from
			// memory without a second request.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			is.close();
			byte[] xml = out.toByteArray();

			DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
			try {
				// With the feature set, a document containing a DOCTYPE fails to parse and the
				// update is abandoned.
				fact.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
				// feature not supported by this parser
			}
			DocumentBuilder dbuilder = fact.newDocumentBuilder();
			Document dom = dbuilder.parse(new ByteArrayInputStream(xml));
			Element docEle = dom.getDocumentElement();

			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			XMLReader xr = spf.newSAXParser().getXMLReader();
			ArrayList<?> arrayCategory;
			ArrayList<?> arrayItem;
			// Contact, form and directions buttons get contact rows and no categories; every other
			// type gets categories and items from XmlItemParser.
			if (this instanceof ContactButton || this instanceof FormButton || this instanceof DirectionsButton) {
				XmlContactParser parser = new XmlContactParser();
				xr.setContentHandler(parser);
				xr.parse(new InputSource(new ByteArrayInputStream(xml)));
				arrayCategory = new ArrayList<SwebCategory>();
				arrayItem = parser.arrayItem;
			} else {
				XmlItemParser parser = new XmlItemParser();
				xr.setContentHandler(parser);
				xr.parse(new InputSource(new ByteArrayInputStream(xml)));
				arrayCategory = parser.arrayCategory;
				arrayItem = parser.arrayItem;
			}

			// The database is opened only after both parses succeed, so a bad download never opens
			// it.
			Db = new swebappsDbHelper();
			Db.OpenDataBase();
			implementData(docEle, docEle.getChildNodes(), Db);
			implementData(arrayCategory, arrayItem, Db);
			// the stored data is now as new as the button's XML; RootActivity compares this time on the next start
			Db.updateRowButton(getRowId(), Long.parseLong(getIdApp()), getButtonId(), docEle.getAttribute("updated"), buttoninfo.get("type"),
					buttoninfo.get("position"), getName(), buttoninfo.get("image"), "0");
		} catch (Exception e) {
			Log.e(TAG, "button " + getButtonId() + " not updated", e);
		} finally {
			// Db is null when the failure came before it was created, so only a database that was
			// opened gets closed.
			if (Db != null)
				Db.CloseDatabase();
		}
	}
}
