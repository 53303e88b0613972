/*
 * Shows a logo image under a one-second animation, then opens the main splash screen and finishes
 * itself. Navigation happens only in the animation-end callback, so the timing of the next screen
 * depends on the duration set here.
 */
package com.gardevel.bcomposer.rhythm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class SplashOMBScreenActivity extends Activity{
	private Context myContext;
	private ImageView imageOMB;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo_omb_screen);
		myContext = this;
		
		Animation animation;
		animation = AnimationUtils.loadAnimation(this, R.anim.hold);
		// Overrides the duration from the animation resource, so the listener below fires after
		// one second.
		animation.setDuration(1000);
		imageOMB = ((ImageView) findViewById(R.id.imageSplashOMBScreen));
        imageOMB.startAnimation(animation);
        imageOMB.getAnimation().setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                // Continue to the app splash screen
            	Intent intent = new Intent();
    			intent.setClass(myContext, SplashScreenActivity.class);
    			startActivity(intent);
            	// Finishing removes the logo screen, so Back from the next splash does not return
            	// to it.
            	finish();
            }
            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationStart(Animation animation) {}
        });
	}
}
