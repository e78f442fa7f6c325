/*
 * Stores the items of a randomizer button in the local database, caches each item's image as a PNG
 * in the app's files directory, and builds the intent that opens RandomizerActivity. The two
 * implementData overloads take items either as parsed SwebItem objects or as XML "item" elements.
 * Both delete this button's existing rows before inserting the new ones. Images are fetched only
 * when the item has a link and the target file is missing or empty. Before any download,
 * isDirectlyInside checks that the file will land directly in the files directory.
 */
package com.WelteDex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RandomizerButton extends SwebButton {

	public RandomizerButton(Context context, Hashtable<String, String> buttoninfo) {
		super(context, buttoninfo);
	}

	/**
	 * The old rows are deleted only when the list is non-empty, so an empty list keeps what was
	 * stored before.
	 */
	@Override
	protected void implementData(ArrayList<?> Category,
			ArrayList<?> Item, swebappsDbHelper Db) {

		ArrayList<SwebItem> arrayItem = (ArrayList<SwebItem>) Item;
		String nombreImagen="";
		if (!arrayItem.isEmpty()) {
			Db.deleteRowItemByIdButton (Integer.parseInt(getButtonId()));
			for (int i = 0; i < arrayItem.size(); i++) {
				String link = arrayItem.get(i).link;
			
				Db.createRowItem(Long.parseLong(getButtonId()), arrayItem.get(i).title, arrayItem.get(i).description, arrayItem.get(i).catid, arrayItem.get(i).itemid, arrayItem.get(i).last_comment, arrayItem.get(i).dateevent, link, arrayItem.get(i).numcomments, arrayItem.get(i).email, arrayItem.get(i).price, arrayItem.get(i).subject);
				if(!link.equals("")){
					String[] pathUrl = link.split("/");
					if(pathUrl.length>0){
						nombreImagen = "img_" + pathUrl[pathUrl.length-1] + ".png";
						File filesDir = new File("/data/data/com.WelteDex/files/");
						File picStore=new File(filesDir, nombreImagen);
						// An existing non-empty file counts as cached and is not downloaded again.
						// A segment whose canonical path leaves filesDir is never written.
						if(isDirectlyInside(filesDir, picStore) && (!picStore.exists()|| picStore.length()==0)){
							SwebAppsUtility Util = new SwebAppsUtility();
							Util.saveImageToLocal(link,nombreImagen,getContext());						
						}
					}
				}	
			}
		}
	}

	/**
	 * Unlike the list overload, this one clears the button's rows even when the document holds no
	 * "item" elements.
	 */
	@Override
	protected void implementData(Element docEle, NodeList btns, swebappsDbHelper Db) {	
		Db.deleteRowItemByIdButton (Integer.parseInt(getButtonId()));
		
		NodeList elementsByTagName = docEle.getElementsByTagName("item");
		
		if(elementsByTagName!= null && elementsByTagName.getLength()>0) {
			String catid = "0", description, title, itemid, last_comment, dateevent, email ="", price="", subject="", numcomments="";
			String link = "";
			for( int i = 0; i < elementsByTagName.getLength() ; i++) {
				// Every field is reset on each pass so a missing child cannot carry a value over
				// from the previous item.
				title = ""; description = ""; catid="0"; itemid=""; last_comment = ""; dateevent = ""; email = ""; price = ""; subject = ""; link = ""; numcomments="";
				NodeList nditems = elementsByTagName.item(i).getChildNodes();
				if (i==0) {
					// Fields are read by child position: 0 title, 1 description, 3 itemid, 4
					// last_comment, 5 dateevent. Child 2 is not read, so catid is always stored as
					// "0". With more than 7 children, child 6 is the link and child 7 holds
					// numcomments when there are exactly 8.
					if (nditems.getLength()>7){
						title = nditems.item(0).getFirstChild().getNodeValue();
						description = nditems.item(1).getTextContent();
						
						itemid = nditems.item(3).getFirstChild().getNodeValue();
						last_comment = nditems.item(4).getTextContent();
						dateevent = nditems.item(5).getFirstChild().getNodeValue();
						if (nditems.item(6).hasChildNodes())
							link = nditems.item(6).getFirstChild().getNodeValue();
						if (nditems.getLength()==8){
							numcomments = nditems.item(7).getFirstChild().getNodeValue(); 
						}
					}else{
						title = nditems.item(0).getFirstChild().getNodeValue();
						description = nditems.item(1).getTextContent();
						
						itemid = nditems.item(3).getFirstChild().getNodeValue();
						last_comment = nditems.item(4).getTextContent();
						dateevent = nditems.item(5).getFirstChild().getNodeValue();
						if (nditems.getLength()==7){
							numcomments = nditems.item(6).getFirstChild().getNodeValue(); 
						}
					}
				} else {
					if (nditems.getLength()>7){
						title = nditems.item(0).getFirstChild().getNodeValue();
						description = nditems.item(1).getTextContent();
						
						itemid = nditems.item(3).getFirstChild().getNodeValue();
						last_comment = nditems.item(4).getTextContent();
						dateevent = nditems.item(5).getFirstChild().getNodeValue();
						if (nditems.item(6).hasChildNodes())
							link = nditems.item(6).getFirstChild().getNodeValue();
						if (nditems.getLength()==8){
							numcomments = nditems.item(7).getFirstChild().getNodeValue(); 
						}
					}else{
						title = nditems.item(0).getFirstChild().getNodeValue();
						description = nditems.item(1).getTextContent();
						
						itemid = nditems.item(3).getFirstChild().getNodeValue();
						last_comment = nditems.item(4).getTextContent();
						dateevent = nditems.item(5).getFirstChild().getNodeValue();
						if (nditems.getLength()==7){
							numcomments = nditems.item(6).getFirstChild().getNodeValue(); 
						}
					}
				}
				
				Db.createRowItem(Long.parseLong(getButtonId()), title, description, catid, itemid, last_comment, dateevent, link, numcomments, email, price, subject);
				if(!link.equals("")) {
					String[] pathUrl= link.split("/");
					if(pathUrl.length>0) {
						File filesDir = new File("/data/data/com.WelteDex/files/");
						// Here the image is named after itemid rather than the URL: itemid "42"
						// gives "img_42.png".
						File picStore=new File(filesDir, "img_" + itemid + ".png");
						// An itemid such as "a/b" resolves to a parent of files/img_a, not
						// filesDir, so nothing is fetched.
						if(isDirectlyInside(filesDir, picStore) && (!picStore.exists() || picStore.length() == 0)) {
							SwebAppsUtility Util = new SwebAppsUtility();
							Util.saveImageToLocal(link,"img_" + itemid + ".png",getContext());
						}
					}
				}
			}
		}
	}

	@Override
	protected Intent getIntent(Activity rootView) {
		intent = new Intent(rootView.getBaseContext(),RandomizerActivity.class);
		bundle = new Bundle();
		bundle.putString("id_button", getButtonId() );
		bundle.putString("app_id",  String.valueOf(getIdApp()));
		bundle.putString("button_name", getName() );
		bundle.putString("type",  String.valueOf(getType()) );
		// catid is passed as a fixed "0", matching the value both overloads store.
		bundle.putString("catid",  "0");
		bundle.putString("color",  sColor );
		bundle.putString("photo",  sPhoto );	
		intent.putExtras(bundle);
		
		return intent;
	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before the parent
	 * is matched. An IOException while resolving returns false, which blocks the download.
	 */
	private static boolean isDirectlyInside(File dir, File file) {
		try {
			File parent = file.getCanonicalFile().getParentFile();
			return parent != null && parent.equals(dir.getCanonicalFile());
		} catch (IOException e) {
			return false;
		}
	}

}
