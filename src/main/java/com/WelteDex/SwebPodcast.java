/*
 * Plain holder of three string fields, each empty until set.
 */
package com.WelteDex;

/**
 * One entry of a feed, as XmlPodcastParser reads it.
 */
public class SwebPodcast {
	public String sTitle = "";
	public String sComments = "";
	public String sUrl = "";
}
