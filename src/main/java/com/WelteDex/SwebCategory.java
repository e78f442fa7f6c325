/*
 * Plain holder whose fields start as empty strings rather than null.
 */
package com.WelteDex;

/**
 * One category of a market button, as XmlItemParser reads it.
 */
public class SwebCategory {
	public String title = "";
	public String catid = "";
}
