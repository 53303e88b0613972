/*
 * Declares four callbacks for changes to signature, metronome, BPM and score.
 */
package com.gardevel.bcomposer.rhythm.activity;

public interface ChangeScoreListener {
	public void onChangeSignature();
	public void onChangeMetronome();
	public void onChangeBPM();
	public void onChangeScore();
}
