/*
 * Serializable edition record, sent between activities as an Intent extra, with Month and URL
 * behind accessors.
 */
package com.app.datamodel;

import java.io.Serializable;

public class Edition implements Serializable {
	public String ID;
	private String Month;
	private String URL;

	public String getMonth() {
		return Month;
	}

	public void setMonth(String month) {
		Month = month;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}

}
