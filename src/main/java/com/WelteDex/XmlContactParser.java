/*
 * Builds a list of SwebContact objects from a SAX parse of a contact XML document. startDocument
 * creates the list, startElement opens a new contact at each item start tag and starts buffering
 * text for the known field tags, characters collects that text, and endElement copies it into the
 * matching contact field. The item end tag appends the finished contact. The button element's
 * updated attribute is kept in DateUpdate.
 */
package com.WelteDex;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

//SAX parser that collects contact items (button/item)
public class XmlContactParser extends DefaultHandler {
	/**
	 * Contact being filled, replaced at each item start tag.
	 */
	SwebContact oNewItem;
	/**
	 * Shared by all field tags, so it holds only the text of the field opened last.
	 */
	StringBuffer buff = null; 
	/**
	 * Null until startDocument runs, then a new list for each parse.
	 */
	public ArrayList<SwebContact> arrayItem = null;

	
	
	/**
	 * Null when the button element has no updated attribute.
	 */
	public String DateUpdate="";
	  
	/**
	 * True only from a field's start tag until the next start or end tag, so only text directly
	 * inside a field is kept.
	 */
	boolean buffering = false;
	/**
	 * Set at the first item start tag and not reset, so end tags are ignored only before the first
	 * item.
	 */
	boolean bNewItem = false;
	  
	@Override
	public void startDocument() throws SAXException {
		arrayItem =new ArrayList<SwebContact>();
		
	}

	@Override
	public void endDocument() throws SAXException {
		
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		
		// Any start tag stops buffering, so text of tags not listed below is not appended to the
		// previous field.
		buffering = false;
		 if(localName.equals("button") )
		 {
			 
			 // Taken from the button start tag, whatever its position in the document.
			 DateUpdate=atts.getValue("updated");
			 
		 }
		 else if(localName.equals("item")) {
			 
			 oNewItem = new SwebContact();			
			 bNewItem = true;
	        	
	        	
	     } 
		 
		 else if(localName.equals("lat") ||localName.equals("lng") ||
				 localName.equals("address_line_1") ||
				 localName.equals("address_line_2")||
				 localName.equals("city")||
				 localName.equals("state")||
				 localName.equals("postal_code")||
			     localName.equals("email") ||
			     localName.equals("comments") ||
			     localName.equals("phone")||
			     localName.equals("title")) {
	        	
	        	// Each element gets a fresh buffer, also after one with the same name: phone "555"
	        	// followed by phone "777" yields "777".
	        	buff = new StringBuffer("");
	        	
	        	buffering = true;
	        }
           
	        
	}
	

	  /**
	   * SAX may split one text node over several calls, so the chunks are appended rather than
	   * assigned.
	   */
	  public void characters(char[] ch, int start, int length) {
		  if (buffering == true)
			  buff.append(ch, start, length);
	 }
	  
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		// Field end tags seen before the first item are ignored because no contact exists yet.
		if (bNewItem == true ){
			if(localName.equals("email")) {
	        	buffering = false;
	        // Each carriage return becomes a line feed, so "a\r\nb" is stored as "a\n\nb".
	        oNewItem.email = buff.toString().replace("\r", "\n");
	        }  
			
			else if(localName.equals("title")) {
	        	buffering = false;
	        oNewItem.title = buff.toString().replace("\r", "\n");
	        }
			
			else   if(localName.equals("lat")) {
	        	buffering = false;
	        	oNewItem.lat = buff.toString().replace("\r", "\n");
	        }
			
			else   if(localName.equals("lng")) {
	        	buffering = false;
	        	oNewItem.lng = buff.toString().replace("\r", "\n");
	        }
			
			else   if(localName.equals("address_line_1")) {
	        	buffering = false;
	        	oNewItem.address1 = buff.toString().replace("\r", "\n");
	        }
			
			else   if(localName.equals("address_line_2")) {
	        	buffering = false;
	        	oNewItem.address2= buff.toString().replace("\r", "\n");
	        }
			
			else   if(localName.equals("city")) {
	        	buffering = false;
	        	oNewItem.city= buff.toString().replace("\r", "\n");
	        }
			
			else   if(localName.equals("state")) {
	        	buffering = false;
	        	oNewItem.state= buff.toString().replace("\r", "\n");
	        }
			
			else   if(localName.equals("postal_code")) {
	        	buffering = false;
	        	oNewItem.postal_code= buff.toString().replace("\r", "\n");
	        }
			
			else   if(localName.equals("comments")) {
	        	buffering = false;
	        	oNewItem.comments= buff.toString().replace("\r", "\n");
	        }   
			
			else if(localName.equals("phone")) {
	        	buffering = false;
	        oNewItem.phone = buff.toString().replace("\r", "\n");
	        }   
			else if(localName.equals("item")) {
	        	
				
				// The contact is appended only at its end tag, after all its fields have been set.
				arrayItem.add(oNewItem); 
	        	
	        }
			
			
		}
	}
	
	
}
