/*
 * Shows the splash image with a version label under a two-second animation, then routes the user.
 * If the tour flag in the shared preferences is not set, the navigation tour opens; otherwise the
 * rhythm circle screen opens. The preferences come from the static fields filled by the
 * application class, and the tour activity is what later sets the flag. Either way this activity
 * finishes after starting the next screen.
 */
package com.gardevel.bcomposer.rhythm;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardevel.bcomposer.rhythm.activity.NavigationTourActivity;
import com.gardevel.bcomposer.rhythm.activity.RhythmCircleActivity;

public class SplashScreenActivity extends Activity {

    private SplashScreenActivity myContext;

    private ImageView image;
    private TextView versionTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        myContext = this;

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.hold);
        // Two seconds here; the listener below waits for the animation to end before choosing the
        // next screen.
        animation.setDuration(2000);

        image = ((ImageView) findViewById(R.id.imageSplashScreen));
        versionTextView = (TextView) findViewById(R.id.version);

        image.startAnimation(animation);

        try {
            // If the package lookup fails, the stack trace is printed, the label is left unchanged
            // and the splash still proceeds.
            PackageInfo pInfo = myContext.getPackageManager().getPackageInfo(getPackageName(), 0);
            final String version = String.format("%s: %s", myContext.getString(R.string.version),  pInfo.versionName);
            versionTextView.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        image.getAnimation().setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                navegationTourValidation();
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });

    }

    private void navegationTourValidation() {
        // Defaults to false, so on a first launch, with no key stored yet, the tour is shown.
        boolean isTourFinished = RhythmApplication.preferences.getBoolean(RhythmApplication.isTourFinishSP, false);
        if (!isTourFinished) {
            openTour();
        } else {
            Intent intent = new Intent();
            intent.setClass(myContext, RhythmCircleActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void openTour() {
        Intent tourIntent = new Intent();
        tourIntent.setClass(myContext, NavigationTourActivity.class);
        myContext.startActivity(tourIntent);
        finish();
    }
}
