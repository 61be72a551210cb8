/*
 * Serializable language entry: row id, language name and its edition feed URL.
 */
package com.app.datamodel;

import java.io.Serializable;

public class Language implements Serializable {
	public String Id;
	public String Language;
	public String URL;
}
