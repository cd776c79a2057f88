/*
 * Maps a stored background preference string to a drawable and applies it to a layout, so any
 * screen can share the same background choice. Callers pass the index as a string such as "3".
 */
package com.dortatro;

import android.widget.LinearLayout;

/**
 * Note bg0 and bg10 are swapped: "0" shows bg10 and "10" shows bg0.
 * There are 11 backgrounds altogether: indexed 0 through 10
 */
public class Theme {

	/**
	 * This is the highest valid index, not a count, so ThemeSelector wraps its index across 0 to
	 * this value inclusive.
	 */
	public static int max_themes = 10;
	
	/**
	 * bgpref must be non-null, because equals is called on it directly.
	 */
	public static void setBg(String bgpref, LinearLayout theLayout) {

		 if (bgpref.equals("0")) {
			theLayout.setBackgroundResource(R.drawable.bg10);
		} else if (bgpref.equals("1")) {
			theLayout.setBackgroundResource(R.drawable.bg1);
		} else if (bgpref.equals("2")) {
			theLayout.setBackgroundResource(R.drawable.bg2);
		} else if (bgpref.equals("3")) {
			theLayout.setBackgroundResource(R.drawable.bg3);
		} else if (bgpref.equals("4")) {
			theLayout.setBackgroundResource(R.drawable.bg4);
		} else if (bgpref.equals("5")) {
			theLayout.setBackgroundResource(R.drawable.bg5);
		} else if (bgpref.equals("6")) {
			theLayout.setBackgroundResource(R.drawable.bg6);
		} else if (bgpref.equals("7")) {
			theLayout.setBackgroundResource(R.drawable.bg7);
		} else if (bgpref.equals("8")) {
			theLayout.setBackgroundResource(R.drawable.bg8);
		} else if (bgpref.equals("9")) {
			theLayout.setBackgroundResource(R.drawable.bg9);
		} else if (bgpref.equals("10")) {
			theLayout.setBackgroundResource(R.drawable.bg0);
		} else {
			// Any other string, for example "11" or "abc", falls back to bg0, the same image as
			// "10".
			theLayout.setBackgroundResource(R.drawable.bg0);
		}

		
	}

}
