/*
 * Serializable record of one audio track, tied to a magazine by MagazineID.
 */
package com.app.datamodel;

import java.io.Serializable;

public class Audio implements Serializable{
	public String ID;
	public String MagazineID;
	public String Title;
	public String URL;
}
