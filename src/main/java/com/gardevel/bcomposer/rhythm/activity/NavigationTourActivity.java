/*
 * Runs the first-launch tour: a pager of three locale-specific images with Next and Back buttons,
 * ending on the rhythm circle screen. galleryConfiguration sets size, the index of the last page,
 * which the page listener and both click handlers compare positions against. Leaving the tour, by
 * Next on the last page or by Back, stores the tour flag so the splash screen skips the tour next
 * time.
 */
package com.gardevel.bcomposer.rhythm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.gardevel.bcomposer.rhythm.R;
import com.gardevel.bcomposer.rhythm.RhythmApplication;
import com.gardevel.bcomposer.rhythm.adapter.ImageAdapter;

/**
 * Activity that shows the navigation tour after the splash screen
 *
 */
public class NavigationTourActivity extends Activity {

	private Context myContext;
	
	private ViewPager tourGallery;
	
	private Button nextButton;
	private Button backButton;
	
	private int size;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation_tour_activity);
		myContext = this;
		
		nextButton = ((Button) findViewById(R.id.buttonFinishTour));
		backButton = ((Button) findViewById(R.id.buttonBack));
		tourGallery = (ViewPager) findViewById(R.id.tourGallery);
		
		// Hidden at start because the pager opens on page 0.
		backButton.setVisibility(View.INVISIBLE);
		
		galleryConfiguration();
		buttonConfiguration();
	}
	
	/**
	 * controls the configuration of the image array
	 */
	private void galleryConfiguration(){
		
		// Spanish locales get the _es images; every other language gets the English ones.
		if(myContext.getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("es")){
			Integer[] mImageIds = {
					R.drawable.tour1_es,
					R.drawable.tour2_es,
					R.drawable.tour3_es
			};
			tourGallery.setAdapter(new ImageAdapter(myContext, mImageIds));
			// size holds the last index, not the count: with three images it is 2.
			size = mImageIds.length - 1;
		}else{
			Integer[] mImageIdsEN = {
					R.drawable.tour1_en,
					R.drawable.tour2_en,
					R.drawable.tour3_en
			};
			tourGallery.setAdapter(new ImageAdapter(myContext, mImageIdsEN));
			size = mImageIdsEN.length - 1;
		}
	}
	
	@Override
	public void onBackPressed() {
		finishTour();
	}
	
	/**
	 * controls the tour end
	 */
	private void finishTour(){
		// commit writes synchronously, so the flag is stored before the next screen starts.
		RhythmApplication.editor.putBoolean(RhythmApplication.isTourFinishSP, true);
		RhythmApplication.editor.commit();
		Intent intent = new Intent();
		// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing rhythm circle instance
		// in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(myContext,RhythmCircleActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * control the configuration of the buttons configuration
	 */
	private void buttonConfiguration(){
		
		// Keeps the buttons in step when the user swipes instead of tapping.
		tourGallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
				
				if (pos == 0) {
					backButton.setVisibility(View.INVISIBLE);
				} else {
					backButton.setVisibility(View.VISIBLE);
				}
				if (pos == size) {
					nextButton.setText(R.string.finish_tour);
				} else {
					nextButton.setText(R.string.next);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int pos) {}
		});
		
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int galleryPosition = tourGallery.getCurrentItem();
				// With size 2: on page 1, Next moves to page 2 and its label changes to finish; on
				// page 2 it reaches the else branch and ends the tour.
				if (galleryPosition < size) {
					galleryPosition++;
					tourGallery.setCurrentItem(galleryPosition, true);
					if (galleryPosition > 0) {
						backButton.setVisibility(View.VISIBLE);
					}
					if (galleryPosition == size) {
						nextButton.setText(R.string.finish_tour);
					} else {
						nextButton.setText(R.string.next);
					}
				} else if (galleryPosition == size) {
					finishTour();
				}
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int galleryPosition = tourGallery.getCurrentItem();
				// On page 1, Back moves to page 0 and hides itself.
				if (galleryPosition > 0 && galleryPosition <= size) {
					galleryPosition--;
					tourGallery.setCurrentItem(galleryPosition, true);
					backButton.setVisibility(View.VISIBLE);
					if (galleryPosition == 0) {
						backButton.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
	}
}
