/*
 * Builds touch sequences with MotionEvent.obtain and dispatches each event to a view. A tap is a
 * down and an up 50 ms apart at one point. A fling or a drag is a down, four evenly spaced moves
 * and an up at the target. The two differ only in the time between steps, so their speeds differ.
 */
package com.gardevel.bcomposer.gui.Rhythm;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touches a view as a finger would: a tap, a fast fling and a slow drag between two points.
 */
public class Gestures {

	public static void tap(View view, PointF point) {
		long time = SystemClock.uptimeMillis();
		send(view, time, time, MotionEvent.ACTION_DOWN, point.x, point.y);
		send(view, time, time + 50, MotionEvent.ACTION_UP, point.x, point.y);
	}

	public static void fling(View view, PointF from, PointF to) {
		// With 10 ms steps the whole swipe takes 50 ms, so the finger moves fast.
		swipe(view, from, to, 10);
	}

	public static void drag(View view, PointF from, PointF to) {
		// With 2000 ms steps the swipe takes 10 s in all, so the finger moves slowly.
		swipe(view, from, to, 2000);
	}

	private static void swipe(View view, PointF from, PointF to, long stepMillis) {
		long time = SystemClock.uptimeMillis();
		send(view, time, time, MotionEvent.ACTION_DOWN, from.x, from.y);
		for (int step = 1; step <= 4; step++) {
			send(view, time, time + step * stepMillis, MotionEvent.ACTION_MOVE,
					from.x + (to.x - from.x) * step / 4, from.y + (to.y - from.y) * step / 4);
		}
		send(view, time, time + 5 * stepMillis, MotionEvent.ACTION_UP, to.x, to.y);
	}

	private static void send(View view, long downTime, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// Each event goes back to MotionEvent's pool once it has been dispatched.
		event.recycle();
	}
}
