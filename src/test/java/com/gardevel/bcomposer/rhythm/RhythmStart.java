package com.gardevel.bcomposer.rhythm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test (surefire's default run leaves it out; run it by name, as the README
 * says): Robolectric, the host here, starts the launcher activity and follows the app as a phone
 * would, letting time pass, and prints each screen it reaches and what that screen shows. It
 * presses no buttons, so it stops where the app waits for the user.
 */
@RunWith(RobolectricTestRunner.class)
public class RhythmStart {

	@Test
	public void start() throws Exception {
		Class<? extends Activity> type = SplashOMBScreenActivity.class;
		Intent intent = null;
		while (true) {
			long shownAt = SystemClock.uptimeMillis();
			Activity screen = Robolectric.buildActivity(type, intent).setup().get();
			System.out.println("[" + shownAt + " ms] " + screen.getClass().getSimpleName());
			show(screen, screen.getWindow().getDecorView().findViewById(android.R.id.content));
			intent = shadowOf(screen).getNextStartedActivity();
			if (intent == null) {
				return;
			}
			type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		}
	}

	private static void show(Activity screen, View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof ViewPager) {
			ViewPager pager = (ViewPager) view;
			System.out.println("  page " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount());
			for (int i = 0; i < pager.getChildCount(); i++) {
				if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
					show(screen, pager.getChildAt(i));
				}
			}
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  text: " + ((TextView) view).getText());
		}
		int image = 0;
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			image = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
		} else if (view.getBackground() != null) {
			image = shadowOf(view.getBackground()).getCreatedFromResId();
		}
		if (image > 0 && screen.getResources().getResourcePackageName(image).equals(screen.getPackageName())) {
			System.out.println("  image: " + screen.getResources().getResourceEntryName(image));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				show(screen, ((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
