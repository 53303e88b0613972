/*
 * Robolectric tests of the app's start flow and of the tour. The logo splash finishes and hands
 * over to the version splash. That splash opens the tour while the tour-finished preference is
 * unset, and the rhythm circle once it is set. The tour tests page with the next and back buttons
 * and the back key. They check that ending the tour stores the preference, and in the English test
 * that it opens the circle screen.
 */
package com.gardevel.bcomposer.rhythm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gardevel.bcomposer.rhythm.activity.NavigationTourActivity;
import com.gardevel.bcomposer.rhythm.activity.RhythmCircleActivity;

import org.junit.Test;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Builds and sets up the activity that the given one started, using that intent.
	 * getNextStartedActivity takes the intent off the queue, and a NullPointerException follows
	 * when nothing was started.
	 */
	private static Activity next(Activity activity) throws ClassNotFoundException {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Only the pages the pager has attached are children, so three pages give two ids here: with
	 * the default limit of one page offscreen on each side, page 0 holds only itself and its
	 * neighbour.
	 */
	private static List<Integer> pageImages(ViewPager pages) {
		List<Integer> images = new ArrayList<Integer>();
		for (int i = 0; i < pages.getChildCount(); i++) {
			images.add(shadowOf(pages.getChildAt(i).getBackground()).getCreatedFromResId());
		}
		return images;
	}

	@Test
	public void launcherShowsBothSplashScreensThenTheTourOnlyOnTheFirstStart() throws Exception {
		long start = SystemClock.uptimeMillis();
		Activity logo = Robolectric.buildActivity(SplashOMBScreenActivity.class).setup().get();
		// Setting up the logo screen already lets at least one second of uptime pass, and by the
		// end of setup the logo screen is finishing.
		assertTrue(SystemClock.uptimeMillis() - start >= 1000);
		assertTrue(logo.isFinishing());

		Activity splash = next(logo);
		assertEquals("Version: 1.0", ((TextView) splash.findViewById(R.id.version)).getText().toString());
		// By the time the second splash has been set up, at least three seconds have passed since
		// the start.
		assertTrue(SystemClock.uptimeMillis() - start >= 3000);
		// On a first start the tour-finished flag is still unset, so the splash opens the tour.
		assertEquals(NavigationTourActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		// commit writes the flag at once, so the splash built next sees it.
		RhythmApplication.editor.putBoolean(RhythmApplication.isTourFinishSP, true).commit();
		// This second splash is built directly, without the logo screen in front of it.
		splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		assertEquals(RhythmCircleActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tourPagesMoveWithNextAndBackAndTheLastPageEndsTheTour() {
		Activity tour = Robolectric.buildActivity(NavigationTourActivity.class).setup().get();
		ViewPager pages = tour.findViewById(R.id.tourGallery);
		Button next = tour.findViewById(R.id.buttonFinishTour);
		Button back = tour.findViewById(R.id.buttonBack);
		assertEquals(3, pages.getAdapter().getCount());
		assertEquals(Arrays.asList(R.drawable.tour2_en, R.drawable.tour1_en), pageImages(pages));
		assertEquals(View.INVISIBLE, back.getVisibility());

		next.performClick();
		assertEquals(1, pages.getCurrentItem());
		assertEquals(View.VISIBLE, back.getVisibility());
		next.performClick();
		assertEquals(2, pages.getCurrentItem());
		assertEquals("Finish", next.getText().toString());
		back.performClick();
		// Two presses of back from page 2 return to page 0, where back hides again.
		back.performClick();
		assertEquals(0, pages.getCurrentItem());
		assertEquals(View.INVISIBLE, back.getVisibility());

		// From page 0, the first two presses reach the last page and the third, pressed there as
		// Finish, ends the tour.
		next.performClick();
		next.performClick();
		next.performClick();
		assertTrue(tour.isFinishing());
		assertTrue(RhythmApplication.preferences.getBoolean(RhythmApplication.isTourFinishSP, false));
		assertEquals(RhythmCircleActivity.class.getName(),
				shadowOf(tour).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Runs with the es locale qualifier, so the tour's pages load the Spanish drawables.
	 */
	@Test
	@Config(qualifiers = "es")
	public void spanishTourShowsTheSpanishPagesAndTheBackKeyEndsIt() {
		Activity tour = Robolectric.buildActivity(NavigationTourActivity.class).setup().get();
		ViewPager pages = tour.findViewById(R.id.tourGallery);
		assertEquals(Arrays.asList(R.drawable.tour2_es, R.drawable.tour1_es), pageImages(pages));

		// The back key ends the tour too and stores the same preference as finishing it.
		tour.onBackPressed();
		assertTrue(tour.isFinishing());
		assertTrue(RhythmApplication.preferences.getBoolean(RhythmApplication.isTourFinishSP, false));
	}
}
