/*
 * A button that opens MarketCategoriesActivity, passing its ids, name, type, colour and photo as
 * string extras. It also stores its categories and items in the local database. One implementData
 * overload takes parsed lists, and the other walks an XML DOM. Both replace this button's rows by
 * deleting and then inserting. The list path replaces categories and items separately, and only
 * when each list is non-empty. The XML path deletes both as soon as any category element exists.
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

public class MarketButton extends SwebButton
{	
	/**
	 * Both fields are rebuilt on every getIntent call.
	 */
	private Intent intent;
	private Bundle bundle;
	
	public MarketButton(Context context, Hashtable<String, String> buttoninfo) 
	{
		super(context, buttoninfo);
	}
	
	@Override
	protected Intent getIntent(Activity rootView)
	{
		intent = new Intent(rootView.getBaseContext(), MarketCategoriesActivity.class);

		bundle = new Bundle();
		bundle.putString("id_button", String.valueOf(getButtonId()));
		bundle.putString("app_id", String.valueOf(getIdApp()));
		bundle.putString("button_name", String.valueOf(getName()));
		bundle.putString("type", String.valueOf(getType()));
		bundle.putString("color", sColor);
		bundle.putString("photo", sPhoto);
		
		intent.putExtras(bundle);
		
		return intent;
	}
	
	@Override
	protected void implementData(ArrayList<?> Category, ArrayList<?> Item, swebappsDbHelper Db) 
	{
		// The unchecked casts assume callers pass lists of SwebCategory and SwebItem; a wrong
		// element type fails only when an element is read.
		@SuppressWarnings("unchecked")
		ArrayList<SwebCategory> arrayCategory = (ArrayList<SwebCategory>) Category;
		@SuppressWarnings("unchecked")
		ArrayList<SwebItem> arrayItem = (ArrayList<SwebItem>) Item;		
		
		if(!arrayCategory.isEmpty())
		{
			// Deleting first makes the sync a replace, so repeated syncs don't duplicate rows.
			// getButtonId must be numeric text, since it is parsed as int and as long.
			Db.deleteRowCategoriesByIdButton(Integer.parseInt(getButtonId()));
				
			for(int i = 0; i < arrayCategory.size(); i++)
				Db.createRowCategory(Long.parseLong(getButtonId()), arrayCategory.get(i).title, arrayCategory.get(i).catid);
		}
		
		if(!arrayItem.isEmpty())
		{
			Db.deleteRowItemByIdButton(Integer.parseInt(getButtonId()));
			
			for (int i = 0; i < arrayItem.size(); i++) 
			{						
				String link = arrayItem.get(i).link;
				
				Db.createRowItem(Long.parseLong(getButtonId()), arrayItem.get(i).title, arrayItem.get(i).description,
						 arrayItem.get(i).catid, arrayItem.get(i).itemid, arrayItem.get(i).last_comment, arrayItem.get(i).dateevent,
						 link, arrayItem.get(i).numcomments, arrayItem.get(i).email, arrayItem.get(i).price, arrayItem.get(i).subject);
			}
		}	
	}
	
	@Override
	protected void implementData(Element docEle, NodeList btns, swebappsDbHelper Db) 
	{
		NodeList nlCateg = docEle.getElementsByTagName("category");
	
		if(nlCateg != null && nlCateg.getLength() > 0) 
		{
			Db.deleteRowCategoriesByIdButton(Integer.parseInt(getButtonId()));
			Db.deleteRowItemByIdButton(Integer.parseInt(getButtonId()));
			
			NodeList nlCat = docEle.getElementsByTagName("category");
			
			if(nlCat != null && nlCat.getLength() > 0) 
			{
				for(int i = 0 ; i < nlCat.getLength(); i++)
				{
					// Attribute 0 is stored as the category title and attribute 1 as its id, by
					// position in the attribute map.
					Db.createRowCategory(Long.parseLong(getButtonId()), nlCat.item(i).getAttributes().item(0).getNodeValue(),	nlCat.item(i).getAttributes().item(1).getNodeValue());
	
					NodeList oCategoryNodes = nlCat.item(i).getChildNodes();
					
				    // Each child of a category is an item. Its first attribute is the item's
				    // category id, and its child nodes are read by position.
				    for(int j = 0; j < oCategoryNodes.getLength(); j++)
				    {
				    	NodeList oItems = oCategoryNodes.item(j).getChildNodes();
				    		
				    	String snCatidi = oCategoryNodes.item(j).getAttributes().item(0).getNodeValue();
				    	String siEmail = "", stLink = "", slNumcomment = "", snPrice = "", sSubject = "";
				    	String stTitlei, stDescrip, sidItem, stLastComment, sdtDateevent;
				    	
			    		// First item with more than 7 children: email, title, description, id,
			    		// last comment, date and link come first. With 8 children, number of
			    		// comments is at 7. With more, price is at 7 and number of comments at 8.
			    		if(j == 0)
				    	{
			    			if(oItems.getLength() > 7)
				    		{
				    			siEmail = oItems.item(0).getFirstChild().getNodeValue();
								stTitlei = oItems.item(1).getFirstChild().getNodeValue();
								// getTextContent lets an empty description or last comment read as
								// "". Fields read through getFirstChild need a text child.
								stDescrip = oItems.item(2).getTextContent();
								sidItem = oItems.item(3).getFirstChild().getNodeValue();
								stLastComment = oItems.item(4).getTextContent();		
								sdtDateevent = oItems.item(5).getFirstChild().getNodeValue();
								
								if(oItems.item(6).hasChildNodes())
									stLink = oItems.item(6).getFirstChild().getNodeValue();
								
								if(oItems.getLength() == 8)
								{
									if(oItems.item(7).hasChildNodes())
										slNumcomment = oItems.item(7).getFirstChild().getNodeValue();
								}
								else
								{	
									if(oItems.item(8).hasChildNodes())
										slNumcomment = oItems.item(8).getFirstChild().getNodeValue();
										
									if(oItems.item(7).hasChildNodes())
									{
										snPrice = oItems.item(7).getFirstChild().getNodeValue();
									}
								}
				    		}
				    		else
				    		{
				    			// First item with 7 or fewer children has no email, so every field
				    			// shifts down by one. The number of comments is read only when
				    			// there are exactly 7.
				    			stTitlei = oItems.item(0).getFirstChild().getNodeValue();
								stDescrip = oItems.item(1).getTextContent();
								sidItem = oItems.item(2).getFirstChild().getNodeValue();
								stLastComment = oItems.item(3).getTextContent();
								sdtDateevent = oItems.item(4).getFirstChild().getNodeValue();
								
								if(oItems.item(5).hasChildNodes())
									stLink = oItems.item(5).getFirstChild().getNodeValue();
								
								if(oItems.getLength() == 7)
									slNumcomment = oItems.item(6).getFirstChild().getNodeValue();
				    		}
				    	}
				    	else
				    	{
				    		if(oItems.getLength() > 7)
				    		{
				    			// Later items never carry an email. With more than 7 children,
				    			// price is at 6 and number of comments at 7.
				    			stTitlei = oItems.item(0).getFirstChild().getNodeValue();
								stDescrip = oItems.item(1).getTextContent();
								sidItem = oItems.item(2).getFirstChild().getNodeValue();
								stLastComment = oItems.item(3).getTextContent();
								sdtDateevent = oItems.item(4).getFirstChild().getNodeValue();
								
								if(oItems.item(5).hasChildNodes())
									stLink = oItems.item(5).getFirstChild().getNodeValue();								
								
								if(oItems.getLength() == 7)
									slNumcomment = oItems.item(6).getFirstChild().getNodeValue();
								else
								{
									slNumcomment = oItems.item(7).getFirstChild().getNodeValue();
									snPrice = oItems.item(6).getFirstChild().getNodeValue();
								}
				    		}
				    		else
				    		{
				    			stTitlei = oItems.item(0).getFirstChild().getNodeValue();
								stDescrip = oItems.item(1).getTextContent();
								sidItem = oItems.item(2).getFirstChild().getNodeValue();
								stLastComment = oItems.item(3).getTextContent();
								sdtDateevent = oItems.item(4).getFirstChild().getNodeValue();
								
								if(oItems.item(5).hasChildNodes())
									stLink = oItems.item(5).getFirstChild().getNodeValue();								
								
								if(oItems.getLength() == 7)
									slNumcomment = oItems.item(6).getFirstChild().getNodeValue();
							}				    		
				    	}
				    	
				    	// sSubject is always empty on this path, and siEmail is set only for the
				    	// first item of each category.
				    	Db.createRowItem(Long.parseLong(getButtonId()), stTitlei, stDescrip, snCatidi, sidItem, 
								stLastComment, sdtDateevent, stLink, slNumcomment, siEmail, snPrice, sSubject);
				    }
				}
			}
		}
	}
}
