package com.gardevel.bcomposer.rhythm.activity;

/**
 * Integer constants telling create mode from open mode; the values must stay distinct.
 */
public class SelectionMode {
	/**
	 * Create mode
	 */
	public static final int MODE_CREATE = 0;
	/**
	 * Open mode
	 */
	public static final int MODE_OPEN =  1;
}
