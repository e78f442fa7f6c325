/*
 * Plain holder whose coordinates, like every other field, are kept as strings and start empty, so
 * callers parse them themselves.
 */
package com.WelteDex;

/**
 * One contact row of a button, as XmlContactParser reads it.
 */
public class SwebContact {
	public String phone = "";
	public String email = "";
	public String comments = "";
	public String lat = "";
	public String lng = "";
	public String address1 = "";
	public String address2 = "";
	public String city = "";
	public String state = "";
	public String postal_code = "";
	public String title = "";
}
