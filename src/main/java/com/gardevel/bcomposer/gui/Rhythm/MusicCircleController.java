/*
 * Builds CircleView objects from a CircleConfiguration whose counts come either from a fixed table
 * chosen by Signature or from values the caller passes. It also wraps a list of finished views in
 * a NavigationCircleView. The controller keeps no state, so its three methods can be called in any
 * order, and each call constructs new objects from its arguments alone.
 */
package com.gardevel.bcomposer.gui.Rhythm;

import android.content.Context;

import com.gardevel.bcomposer.gui.Rhythm.Navigation.NavigationCircleView;
import com.gardevel.bcomposer.gui.Rhythm.view.CircleView;
import com.gardevel.bcomposer.gui.Types.Signature;

import java.util.ArrayList;

public class MusicCircleController {

    public MusicCircleController() {

    }

    /**
     * Chooses preset counts by Signature and builds one CircleView from them, passing the context,
     * circleID and touch flag to the view unchanged. In every preset the counts from cant_corcheas
     * onward double at each step, as in NINE_EIGTH: 9, 18, 36, 72. A null signature makes the
     * switch throw NullPointerException.
     */
    public CircleView circleConfiguration(Context myContext, Signature signature, String circleID, boolean touch) {

        CircleConfiguration configuration;
        // If no case matches the signature, this stays null and null is returned.
        CircleView circleView = null;

        switch (signature) {
            case TWO_FOUR:
                // The signature size comes first, then the counts from cant_redondas down to
                // cant_semifusas, so TWO_FOUR sets signature_size to 2 and cant_blancas to 1.
                configuration = new CircleConfiguration(2, 0, 1, 2, 4, 8, 16, 32);
                circleView = new CircleView(myContext, configuration, circleID, touch);

                break;
            case THREE_FOUR:
                configuration = new CircleConfiguration(3, 0, 0, 3, 6, 12, 24, 48);
                circleView = new CircleView(myContext, configuration, circleID, touch);

                break;
            case FOUR_FOUR:
                configuration = new CircleConfiguration(4, 1, 2, 4, 8, 16, 32, 64);
                circleView = new CircleView(myContext, configuration, circleID, touch);

                break;
            case FIVE_FOUR:
                configuration = new CircleConfiguration(2, 0, 2, 5, 10, 20, 40, 80);
                circleView = new CircleView(myContext, configuration, circleID, touch);

                break;
            case SIX_EIGTH:
                configuration = new CircleConfiguration(2, 0, 0, 2, 6, 12, 24, 48);
                circleView = new CircleView(myContext, configuration, circleID, touch);

                break;
            case NINE_EIGTH:
                configuration = new CircleConfiguration(3, 0, 0, 3, 9, 18, 36, 72);
                circleView = new CircleView(myContext, configuration, circleID, touch);

                break;
            case TWELVE_EIGTH:
                configuration = new CircleConfiguration(4, 0, 0, 4, 12, 24, 48, 96);
                circleView = new CircleView(myContext, configuration, circleID, touch);

                break;
        }

        return circleView;

    }

    /**
     * Skips the preset table and puts the caller's size and counts into the CircleConfiguration in
     * the same order. No range check is done here, so zero or negative counts reach the CircleView
     * as given.
     */
    public CircleView customCircleConfiguration(Context myContext, String circleID,
                                                boolean touch, int signatureSize,
                                                int cant_redondas,
                                                int cant_blancas,
                                                int cant_negras,
                                                int cant_corches,
                                                int cant_semicorches,
                                                int cant_fusas,
                                                int cant_semifusas) {

        CircleConfiguration configuration;
        CircleView circleView = null;

        configuration = new CircleConfiguration(signatureSize, cant_redondas,
                cant_blancas, cant_negras, cant_corches, cant_semicorches,
                cant_fusas, cant_semifusas);

        circleView = new CircleView(myContext, configuration, circleID, touch);
        return circleView;
    }

    public NavigationCircleView getNavigationCircles(Context myContext,
                                                     ArrayList<CircleView> circles) {

        // Passes the caller's list reference as given. The circles in it are expected to be built
        // already, for example by the two methods above.
        NavigationCircleView navigationView = new NavigationCircleView(
                myContext, circles);

        return navigationView;
    }

}
