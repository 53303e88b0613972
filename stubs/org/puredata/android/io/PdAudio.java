/*
 * Stand-in for libpd's Android audio, which is not served here and needs the device: it plays no
 * sound, it only keeps whether audio is set up and running.
 */
package org.puredata.android.io;

import android.content.Context;

import java.io.IOException;

public class PdAudio {

	private static boolean initialized;
	private static boolean running;

	public static void initAudio(int sampleRate, int inChannels, int outChannels, int ticksPerBuffer, boolean restart)
			throws IOException {
		initialized = true;
	}

	public static void startAudio(Context context) {
		running = initialized;
	}

	public static void stopAudio() {
		running = false;
	}

	public static boolean isRunning() {
		return running;
	}

	public static void release() {
		running = false;
		initialized = false;
	}
}
