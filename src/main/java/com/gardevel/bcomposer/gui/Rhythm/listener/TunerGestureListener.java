/*
 * Turns the gesture detector's callbacks into calls on the TunerView it was built for: a single
 * tap goes to onTap with its point, a fling to onFling with its start and end points, and a scroll
 * to onMove with both events and the distances.
 */
package com.gardevel.bcomposer.gui.Rhythm.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.gardevel.bcomposer.gui.Rhythm.view.TunerView;

/**
 * Hands the gestures on a TunerView back to the view: a tap, a fling and a move.
 */
public class TunerGestureListener extends GestureDetector.SimpleOnGestureListener {

	private TunerView view;

	public TunerGestureListener(TunerView view) {
		this.view = view;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true claims the press; GestureDetector reports no later tap, fling or scroll
		// for a press whose down event was refused.
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		view.onTap(e.getX(), e.getY());
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		view.onFling(e1.getX(), e1.getY(), e2.getX(), e2.getY());
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		view.onMove(e1, e2, distanceX, distanceY);
		return true;
	}
}
