package com.gardevel.bcomposer.gui.Types;

/**
 * Time signatures of the circle. Saved rhythm files hold them by name.
 */
public enum Signature {
	TWO_FOUR, THREE_FOUR, FOUR_FOUR, FIVE_FOUR, SIX_EIGTH, NINE_EIGTH, TWELVE_EIGTH
}
