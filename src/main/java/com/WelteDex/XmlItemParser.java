/*
 * Turns a SAX parse of a button's XML into lists of categories and items. startElement adds a
 * category for each category tag from its name and id attributes, opens a new item at each item
 * tag, and starts buffering text for the known field tags. endElement stores that text in the open
 * item and appends the item at its end tag. Email and subject carry over: an item starts with the
 * last email and subject read, so later items without those tags reuse them.
 */
package com.WelteDex;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlItemParser extends DefaultHandler {
	SwebItem oNewItem;
	StringBuffer buff = null; 
	public ArrayList<SwebItem> arrayItem = null;
	/**
	 * Like arrayItem, created anew by startDocument and null before any parse.
	 */
	public ArrayList<SwebCategory> arrayCategory = null;
	
	public String DateUpdate="";
	  
	boolean buffering = false;
	boolean bNewItem = false;
	/**
	 * Last email and subject read inside an item, empty until one appears.
	 */
	String sEmail="";
	String sSubject="";
	
	@Override
	public void startDocument() throws SAXException {
		arrayItem = new ArrayList<SwebItem>();
		arrayCategory = new ArrayList<SwebCategory>();

	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {

		buffering = false;

		if (localName.equals("button")) {

			// Null when the button tag has no updated attribute.
			DateUpdate = atts.getValue("updated");

		} else if(localName.equals("category")){
			// Categories are complete at their start tag, and a missing name or id attribute
			// leaves that field null.
			SwebCategory oNewCategory=new SwebCategory();
		
			String attrname = atts.getValue("name");
			
			String attrcat = atts.getValue("id");

			oNewCategory.catid=attrcat;
			oNewCategory.title=attrname;
			arrayCategory.add(oNewCategory);
			
			
			
		} else if (localName.equals("item")) {

			// Replaces the previous item, which was already added to the list at its end tag.
			this.oNewItem = new SwebItem();
			bNewItem = true;
			
			// Items inherit the last seen email and subject
			oNewItem.email=sEmail;
			oNewItem.subject=sSubject;
			
			// A catid child element read later in the item overrides this attribute value.
			String attr = atts.getValue("catid");

			if (attr != null) {
				oNewItem.catid = attr;
			} else
				oNewItem.catid = "";

		} else if (localName.equals("email") || 
				   localName.equals("title")||
				   localName.equals("description") ||
				   localName.equals("itemid") ||
				   localName.equals("last_comment") ||
				   localName.equals("dateevent") || 
				   localName.equals("link")|| 
				   localName.equals("price") ||
				   localName.equals("numcomments") ||
				   localName.equals("catid")||
				   localName.equals("subject")) {

			// Each element gets a fresh buffer, also after one with the same name.
			buff = new StringBuffer("");

			// Stays true until the next start tag or the field's end tag, so text inside nested
			// tags is not kept.
			buffering = true;
		}

	}

	/**
	 * SAX may deliver one text node in several chunks, which are joined here.
	 */
	public void characters(char[] ch, int start, int length) {
		
		if (buffering == true)
			buff.append(ch, start, length);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (bNewItem == true) {
			
			// A separate if rather than part of the chain below, but subject matches none of the
			// later names, so only one branch runs.
			if (localName.equals("subject")) {
				buffering = false;
				oNewItem.subject = buff.toString().replace("\r", "\n");
				// Remembered so that later items without a subject element start with it.
				sSubject=oNewItem.subject;
			}
			if (localName.equals("email")) {
				buffering = false;
				oNewItem.email = buff.toString().replace("\r", "\n");
				// Later items start with this email until another email tag is read.
				sEmail=oNewItem.email;
			} else if (localName.equals("title")) {
				buffering = false;
				oNewItem.title = buff.toString().replace("\r", "\n");
			} else if (localName.equals("description")) {
				buffering = false;
				oNewItem.description = buff.toString().replace("\r", "\n");
			} else if (localName.equals("itemid")) {
				buffering = false;
				oNewItem.itemid = buff.toString().replace("\r", "\n");
			} else if (localName.equals("last_comment")) {
				buffering = false;
				oNewItem.last_comment = buff.toString().replace("\r", "\n");
			}

			else if (localName.equals("dateevent")) {
				buffering = false;
				oNewItem.dateevent = buff.toString().replace("\r", "\n");
				// Reorder yyyy-MM-dd to MM-dd-yyyy
				String[] strArray = oNewItem.dateevent.split("-");
				// A value with other than three dash-separated parts, such as "bb-cc", is kept as
				// read; "aaaa-bb-cc" becomes "bb-cc-aaaa".
				if(strArray.length==3)
					oNewItem.dateevent=strArray[1]+"-"+strArray[2]+"-"+strArray[0];
			}

			else if (localName.equals("link")) {
				buffering = false;
				oNewItem.link = buff.toString().replace("\r", "\n");
			} else if (localName.equals("price")) {
				buffering = false;
				oNewItem.price = buff.toString().replace("\r", "\n");
			} else if (localName.equals("numcomments")) {
				buffering = false;
				oNewItem.numcomments = buff.toString().replace("\r", "\n");
			} else if (localName.equals("catid")) {
				buffering = false;
				oNewItem.catid = buff.toString().replace("\r", "\n");
			} else if (localName.equals("item")) {

				// Only items that reach their end tag are added.
				arrayItem.add(oNewItem);

			}

		}
	}

}
