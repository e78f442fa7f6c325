/*
 * Plain holder of string fields, empty until set; FormCustomButton copies all eleven into an item
 * row in this order.
 */
package com.WelteDex;

/**
 * One item of a button, as XmlItemParser reads it.
 */
public class SwebItem {
	public String title = "";
	public String description = "";
	public String catid = "";
	public String itemid = "";
	public String last_comment = "";
	public String dateevent = "";
	public String link = "";
	public String numcomments = "";
	public String email = "";
	public String price = "";
	public String subject = "";
}
