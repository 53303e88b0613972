/*
 * Lays the given circle views out left to right in one horizontal row, in list order, so several
 * circles can be shown side by side.
 */
package com.gardevel.bcomposer.gui.Rhythm.Navigation;

import android.content.Context;
import android.widget.LinearLayout;

import com.gardevel.bcomposer.gui.Rhythm.view.CircleView;

import java.util.ArrayList;

/**
 * The given circles side by side in one row.
 */
public class NavigationCircleView extends LinearLayout {

	public NavigationCircleView(Context context, ArrayList<CircleView> circles) {
		super(context);
		setOrientation(HORIZONTAL);
		for (CircleView circle : circles) {
			// addView throws if a circle already has a parent, so a circle can sit in only one row
			// at a time.
			addView(circle);
		}
	}
}
