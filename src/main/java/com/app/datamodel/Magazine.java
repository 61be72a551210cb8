/*
 * Mutable magazine record; Cover_Image holds a decoded cover bitmap that has no database column.
 */
package com.app.datamodel;

import android.graphics.Bitmap;

public class Magazine {
	public String ID;
	public String Language;
	public String Edition;
	public String Name;
	public String Type;
	public String Cover_Source;
	public String PDF_Source;
	public String ePUB_Source;
	public Bitmap Cover_Image;
	
	@Override
	public String toString() {
		// Joins the text fields with " / ", and null fields print as "null".
		return ID + " / " + Language + " / " + Edition + " / " + Name + " / " + Type + " / " + Cover_Source + " / " + PDF_Source + " / " + ePUB_Source;
	}
}
