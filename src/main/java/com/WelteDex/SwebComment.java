/*
 * Plain holder; ItemComments shows sComentor and sText, and every field starts as an empty string.
 */
package com.WelteDex;

/**
 * One comment of an item, as SwebAppsUtility.GetXmlCommentFromUrl reads it.
 */
public class SwebComment {
	public String sComentor = "";
	public String sText = "";
	public String sService = "";
	public String sIdentifier = "";
	public String sDate = "";
}
