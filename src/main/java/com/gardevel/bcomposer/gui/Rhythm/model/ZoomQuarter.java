/*
 * Zoom targets: the four quarters of the circle and its center.
 */
package com.gardevel.bcomposer.gui.Rhythm.model;

public enum ZoomQuarter {
	UP_LEFT_SIDE, UP_RIGHT_SIDE, DOWN_LEFT_SIDE, DOWN_RIGTH_SIDE, CENTER
}
