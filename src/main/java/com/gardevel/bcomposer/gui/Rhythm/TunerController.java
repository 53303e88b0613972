/*
 * Follows the same preset and custom configuration paths as the circle controller but produces
 * TunerView objects, using the same CircleConfiguration counts for each Signature. It keeps no
 * state, and each call builds a new configuration and view from its arguments alone.
 */
package com.gardevel.bcomposer.gui.Rhythm;

import android.content.Context;

import com.gardevel.bcomposer.gui.Rhythm.view.TunerView;
import com.gardevel.bcomposer.gui.Types.Signature;

public class TunerController {

    public TunerController() {

    }

    /**
     * Picks the counts for the given Signature and passes them, with the context, circleID and
     * touch flag, to a new TunerView. The tables match MusicCircleController entry for entry, so a
     * preset changed in one place needs the same change in the other to keep both views alike. A
     * null signature throws NullPointerException at the switch.
     */
    public TunerView circleConfiguration(Context myContext,
                                         Signature signature,
                                         String circleID,
                                         boolean touch) {
        CircleConfiguration configuration;
        // This is returned as null when no case matches the signature.
        TunerView tunerView = null;

        switch (signature) {
            case TWO_FOUR:
                configuration = new CircleConfiguration(2, 0, 1, 2, 4, 8, 16, 32);
                tunerView = new TunerView(myContext, configuration, circleID, touch);

                break;
            case THREE_FOUR:
                configuration = new CircleConfiguration(3, 0, 0, 3, 6, 12, 24, 48);
                tunerView = new TunerView(myContext, configuration, circleID, touch);

                break;
            case FOUR_FOUR:
                // FOUR_FOUR is the only preset with a nonzero cant_redondas (1), and it sets
                // cant_blancas to 2.
                configuration = new CircleConfiguration(4, 1, 2, 4, 8, 16, 32, 64);
                tunerView = new TunerView(myContext,configuration, circleID, touch);

                break;
            case FIVE_FOUR:
                configuration = new CircleConfiguration(2, 0, 2, 5, 10, 20, 40, 80);
                tunerView = new TunerView(myContext, configuration, circleID, touch);

                break;
            case SIX_EIGTH:
                configuration = new CircleConfiguration(2, 0, 0, 2, 6, 12, 24, 48);
                tunerView = new TunerView(myContext, configuration, circleID, touch);

                break;
            case NINE_EIGTH:
                configuration = new CircleConfiguration(3, 0, 0, 3, 9, 18, 36, 72);
                tunerView = new TunerView(myContext, configuration, circleID, touch);

                break;
            case TWELVE_EIGTH:
                // TWELVE_EIGTH gives signature size 4 and cant_negras 4. The remaining counts are
                // 12, 24, 48 and 96, each one after 12 being double the one before.
                configuration = new CircleConfiguration(4, 0, 0, 4, 12, 24, 48, 96);
                tunerView = new TunerView(myContext, configuration, circleID, touch);

                break;
        }
        return tunerView;
    }

    public TunerView customCircleConfiguration(Context myContext,
                                               String circleID,
                                               boolean touch,
                                               int signatureSize,
                                               int cant_redondas,
                                               int cant_blancas,
                                               int cant_negras,
                                               int cant_corches,
                                               int cant_semicorches,
                                               int cant_fusas,
                                               int cant_semifusas) {
        CircleConfiguration configuration;
        TunerView tunerView = null;

        // The caller's values go in unchecked and in the constructor's order, with the signature
        // size first, so swapping two arguments silently changes the configuration.
        configuration = new CircleConfiguration(signatureSize,
                cant_redondas, cant_blancas,
                cant_negras, cant_corches,
                cant_semicorches, cant_fusas,
                cant_semifusas);

        tunerView = new TunerView(myContext, configuration, circleID, touch);

        return tunerView;
    }


}
