/*
 * Integer codes 0 to 3 for left, right, top and bottom placement.
 */
package com.belsanex.ganga.usercenter.buoy;

public class FloatViewLoc {
	public static int LEFT_LOC = 0;
	public static int RIGHT_LOC = 1;
	public static int TOP_LOC = 2;
	public static int BOTTOM_LOC = 3;
}
