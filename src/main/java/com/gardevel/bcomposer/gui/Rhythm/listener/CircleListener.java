package com.gardevel.bcomposer.gui.Rhythm.listener;

/**
 * The callbacks of a CircleView, the same as those of a TunerView.
 */
public interface CircleListener extends TunerListener {
}
