/*
 * Turns one list-type button into an item screen and keeps that button's items in the local
 * database. getIntent builds the intent for MarketItemsActivity from the button's own fields. Each
 * implementData overload replaces the button's stored item rows: one from a list of SwebItem
 * objects, the other from the "item" elements of an XML document. Both download each item's image
 * into the app's files directory when no non-empty copy is there yet, synchronously on the calling
 * thread.
 */
package com.WelteDex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ListButton extends SwebButton {
	public ListButton(Context context,Hashtable<String,String> buttoninfo) {			
		super(context,buttoninfo);
	}			
	@Override
	protected Intent getIntent(Activity rootView) {
		
		// intent and bundle are not declared here, so they are fields inherited from SwebButton,
		// as are sColor and sPhoto; the list always opens at catid "0".
		intent = new Intent(rootView.getBaseContext(), MarketItemsActivity.class);
		bundle = new Bundle();
		bundle.putString("id_button", getButtonId());
		bundle.putString("app_id", String.valueOf(getIdApp()));
		bundle.putString("button_name", getName());
		bundle.putString("type", String.valueOf(getType()));				
		bundle.putString("catid", "0");
		bundle.putString("color", sColor);
		bundle.putString("photo",sPhoto);		
		
		intent.putExtras(bundle);
	
		return intent;
	}
	@Override
	protected void implementData(ArrayList<?> Category, ArrayList<?> Item, swebappsDbHelper Db) {
						
		// Only the Item list is read; the unchecked cast assumes it holds SwebItem objects.
		ArrayList<SwebItem> arrayItem = (ArrayList<SwebItem>) Item;
			
		// An empty list leaves the stored rows as they are; a non-empty one replaces every row of
		// this button.
		if (!arrayItem.isEmpty()) {				
			
			// The button id must be numeric: it is parsed as int for the delete and as long for
			// each insert.
			Db.deleteRowItemByIdButton(Integer.parseInt(getButtonId()));	
			
			for (int it = 0; it < arrayItem.size(); it++) {
				final String link = arrayItem.get(it).link;
				
				Db.createRowItem(Long.parseLong(getButtonId()),
						arrayItem.get(it).title,
						arrayItem.get(it).description,
						arrayItem.get(it).catid,
						arrayItem.get(it).itemid,
						arrayItem.get(it).last_comment,
						arrayItem.get(it).dateevent,
						link,
						arrayItem.get(it).numcomments,
						arrayItem.get(it).email,
						arrayItem.get(it).price,
						arrayItem.get(it).subject
						);		
					
				if(!link.equals("")){
					
					final String[] pathUrl = link.split("/");
							
					if(pathUrl.length > 0){
		
						// Named from the last URL segment plus ".png": ".../a/pic.jpg" gives
						// "img_pic.jpg.png".
						String sNombre = "img_" + pathUrl[pathUrl.length - 1] + ".png";
						
						String filePath = "/data/data/com.WelteDex/files/" + sNombre;
						
						File picStore = new File(filePath);
						
						// download the image only if it is not stored yet
						if (!picStore.exists() || picStore.length() == 0) {
							SwebAppsUtility Util = new SwebAppsUtility();
							// Runs on the caller's thread, one item after another, before the next
							// row is written.
							Util.saveImageToLocal(link, sNombre, getContext());
						}	
					}		
				}
			}
		}				
	
	}
	@Override
	protected void implementData(Element docEle, NodeList btns, swebappsDbHelper Db) {
		// Unlike the list overload, this deletes before looking at the document, so XML with no
		// items clears the button's rows.
		Db.deleteRowItemByIdButton(Integer.parseInt(getButtonId()));			
		
		// Finds "item" elements at any depth below the root.
		NodeList nli = docEle.getElementsByTagName("item");
		
		if (nli != null && nli.getLength() > 0) {
			// These stay empty for every row, so the email, price and subject columns get empty
			// strings; catid is always "0".
			String sstatus = "";
			String vinc = "";
			
			String sNombre = "";
			String price =  "";
			final int cantItem = nli.getLength();			
			final String sButtonId = getButtonId();
		
			for (int i = 0; i < cantItem; i++) {
				String link = "",comments= "";
			
				// Children are read by position: 0 title, 1 description, 3 item id, 4 last
				// comment, 5 event date; child 2 is never read.
				NodeList istclist = nli.item(i).getChildNodes();
			
				String catid = "0";
				String itemid;
				// Both branches read the same positions, so the first item is stored like the
				// rest.
				if (i == 0) {
					// With more than 7 children, child 6 is the link, read only when it has
					// content, and exactly 8 also gives comments from child 7; with more than 8
					// there are no comments.
					if (istclist.getLength() > 7) {						
						// Each child read here, except the description and the last comment, must
						// have a text child, or getFirstChild returns null and the read throws.
						final String title = istclist.item(0).getFirstChild().getNodeValue();						
						final String sHtml = istclist.item(1).getTextContent();
						itemid = istclist.item(3).getFirstChild().getNodeValue();								
						final String lastcomment = istclist.item(4).getTextContent();							
						final String dateevent = istclist.item(5).getFirstChild().getNodeValue();			
						
						if (istclist.item(6).hasChildNodes()) {
							link = istclist.item(6).getFirstChild().getNodeValue();	
						}						
						if(istclist.getLength() == 8){
							comments = istclist.item(7).getFirstChild().getNodeValue();			
						}								
					
						Db.createRowItem(Long.parseLong(sButtonId),
								title,
								sHtml,
								catid,
								itemid,
								lastcomment,
								dateevent,
								link,
								comments,
								vinc,
								price,
								sstatus
								);	
					} else {
						final String title = istclist.item(0).getFirstChild().getNodeValue();						
						final String sHtml = istclist.item(1).getTextContent();
						itemid = istclist.item(3).getFirstChild().getNodeValue();								
						final String lastcomment = istclist.item(4).getTextContent();							
						final String dateevent = istclist.item(5).getFirstChild().getNodeValue();			
						
						// With 7 or fewer children there is no link, so no image is fetched;
						// exactly 7 gives comments from child 6.
						if (istclist.getLength() == 7) {
							comments = istclist.item(6).getFirstChild().getNodeValue();							
						}											
					
						Db.createRowItem(Long.parseLong(sButtonId),
								title,
								sHtml,
								catid,
								itemid,
								lastcomment,
								dateevent,
								link,
								comments,
								vinc,
								price,
								sstatus
								);	
					}						
				} else {					
					if (istclist.getLength() > 7) {						
						final String title = istclist.item(0).getFirstChild().getNodeValue();						
						final String sHtml = istclist.item(1).getTextContent();
						itemid = istclist.item(3).getFirstChild().getNodeValue();								
						final String lastcomment = istclist.item(4).getTextContent();							
						final String dateevent = istclist.item(5).getFirstChild().getNodeValue();			
						
						if (istclist.item(6).hasChildNodes()) {
							link = istclist.item(6).getFirstChild().getNodeValue();	
						}						
						if(istclist.getLength() == 8){
							comments = istclist.item(7).getFirstChild().getNodeValue();			
						}						
					
						Db.createRowItem(Long.parseLong(sButtonId),
								title,
								sHtml,
								catid,
								itemid,
								lastcomment,
								dateevent,
								link,
								comments,
								vinc,
								price,
								sstatus
								);	
					} else {
						final String title = istclist.item(0).getFirstChild().getNodeValue();						
						final String sHtml = istclist.item(1).getTextContent();
						itemid = istclist.item(3).getFirstChild().getNodeValue();								
						final String lastcomment = istclist.item(4).getTextContent();							
						final String dateevent = istclist.item(5).getFirstChild().getNodeValue();			
						
						if (istclist.getLength() == 7) {
							comments = istclist.item(6).getFirstChild().getNodeValue();							
						}											
					
						Db.createRowItem(Long.parseLong(sButtonId),
								title,
								sHtml,
								catid,
								itemid,
								lastcomment,
								dateevent,
								link,
								comments,
								vinc,
								price,
								sstatus
								);	
					}						
				}
				
				if(!link.equals("")){
					
					final String[] pathUrl = link.split("/");
							
					if(pathUrl.length > 0){
		
						// Named from the item id, not the URL: item id "42" gives "img_42.png".
						// The split only checks that the link has a segment.
						sNombre = "img_" + itemid + ".png";
						
						String filePath = "/data/data/com.WelteDex/files/" + sNombre;
						
						File picStore = new File(filePath);
						
						// download the image only if it is not stored yet
						if (!picStore.exists() || picStore.length() == 0) {
							SwebAppsUtility Util = new SwebAppsUtility();
							Util.saveImageToLocal(link, sNombre, getContext());
						}	
					}		
				}
				
			}
		}	
		
	}
}
