/*
 * Stand-in for libpd's audio parameters, which are not served here: the sample rate that the
 * device suggests.
 */
package org.puredata.android.io;

import android.content.Context;
import android.media.AudioManager;

public class AudioParameters {

	private static int sampleRate = 44100;

	public static void init(Context context) {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		String rate = audio.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
		if (rate != null) {
			sampleRate = Integer.parseInt(rate);
		}
	}

	public static int suggestSampleRate() {
		return sampleRate;
	}
}
