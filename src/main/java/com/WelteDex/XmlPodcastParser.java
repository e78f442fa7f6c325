/*
 * Collects SwebPodcast entries from an RSS or Atom feed with SAX, matching tags by qName. A feed
 * root tag switches the item and description tag names to entry and content. Each item start tag
 * opens a new podcast; title, description and link text are buffered, and endElement stores the
 * text in the open podcast. A link carrying href, or an enclosure, sets the URL from its attribute
 * instead. The item end tag appends the podcast.
 */
package com.WelteDex;

import android.util.Log;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

//SAX parser to parse Podcasts xml file (Podcast/item)
public class XmlPodcastParser extends DefaultHandler {
	SwebPodcast oNewPodcast;
	/**
	 * Changed by a feed root tag and not reset by startDocument, so a reused parser keeps the Atom
	 * names.
	 */
	String titleTag = "title", descTag ="description", linkTag="link", itemTag = "item";
	StringBuffer buff = null; 
	public ArrayList<SwebPodcast> arrayPodcast = null;
    
	boolean buffering = false;
	boolean bNewItem = false;
	
	@Override
	public void startDocument() throws SAXException {
		arrayPodcast =new ArrayList<SwebPodcast>();
		
	}

	@Override
	public void endDocument() throws SAXException {
		
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		
		// Any start tag stops buffering, so only text directly inside title, description and link
		// is kept.
		buffering = false;
		
		// Atom feeds use entry/content instead of item/description
		if(qName.equals("feed")){
			itemTag = "entry";
			descTag = "content";
		}

		if(qName.equals("rss")){
			atts.getValue("" , "xmlns:content");
		}
		
		// Before the first item, title and link tags still start buffering, but their text is
		// ignored because bNewItem is false.
		if(qName.equals(itemTag))
	    {
			
			oNewPodcast = new SwebPodcast();			
			bNewItem = true;
	        	
	        	
	    } else if(qName.equals(titleTag) || qName.equals(descTag) || qName.equals(linkTag))
	        {
	        // Links that carry an href supply their URL through it and are not buffered; only
	        // rel="alternate" is stored, which a link without rel stands for.
	        if(qName.equals(linkTag) && oNewPodcast!=null && atts.getValue("href")!=null){
	        		if(atts.getValue("rel")==null || atts.getValue("rel").equals("alternate")){
	        			String url = atts.getValue("href");	 
		        		// Each stored href is written to the debug log.
		        		Log.d("PodParser", url);
	        			oNewPodcast.sUrl = url;
	        			
	        		}
	        }
	         else
	        {   
	        	
	        	buff = new StringBuffer("");
	        	 buffering = true;
	         }    
	        }
	else if(qName.equals("enclosure"))
        {   
        	// The enclosure URL overwrites any link URL stored earlier in the same item, and a
        	// later link can overwrite it in turn.
        	String attr = atts.getValue("url");
        	oNewPodcast.sUrl = attr;
        }    

	}
	

	  /**
	   * SAX may split one text node over several calls, so chunks are appended.
	   */
	  public void characters(char[] ch, int start, int length) {
		  if (buffering == true)
			  buff.append(ch, start, length);
	 }
	  
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (bNewItem == true ){
				
			// The buffer is read as it stands, even if the title had nested tags.
			if(qName.equals(titleTag))
			{
				buffering = false;
				oNewPodcast.sTitle = buff.toString().replace("\r", "\n");
		    } 
			else if(qName.equals(descTag))
	        {
	        	buffering = false;
	        	oNewPodcast.sComments = buff.toString().replace("\r", "\n");
	        }   
			else if(qName.equals(linkTag) && buffering)
	        {
	        	// Reached only when the link buffered its text, so a link with href keeps the URL
	        	// taken from its attribute instead of the previous buffer.
	        	buffering = false;
	        	oNewPodcast.sUrl = buff.toString().replace("\r", "\n");
	        }   
			
			else if(qName.equals(itemTag))
	        {
				// The podcast is appended only at its end tag.
				arrayPodcast.add(oNewPodcast);
				
			}
		}
	}
}
