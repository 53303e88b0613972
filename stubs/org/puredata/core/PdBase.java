/*
 * Stand-in for the Pure Data (libpd) engine, which is not served here. It runs no patch and plays
 * no sound: it keeps the receiver, the subscriptions, the open patch and the messages sent to it,
 * where a test can read them and answer as the patch would through getReceiver().
 */
package org.puredata.core;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class PdBase {

	private static PdReceiver receiver;
	private static final List<String> subscriptions = new ArrayList<String>();
	private static final List<String> messages = new ArrayList<String>();
	private static String patch;

	private PdBase() {
	}

	public static void setReceiver(PdReceiver pdReceiver) {
		receiver = pdReceiver;
	}

	public static PdReceiver getReceiver() {
		return receiver;
	}

	public static int subscribe(String symbol) {
		subscriptions.add(symbol);
		return 0;
	}

	public static List<String> getSubscriptions() {
		return subscriptions;
	}

	public static int openPatch(String path) throws IOException {
		if (!new File(path).isFile()) {
			throw new IOException("can't open patch " + path);
		}
		patch = path;
		return 1;
	}

	public static String getPatch() {
		return patch;
	}

	public static int sendBang(String recv) {
		messages.add(recv);
		return 0;
	}

	public static int sendFloat(String recv, float x) {
		messages.add(recv + " " + x);
		return 0;
	}

	/**
	 * What was sent, oldest first: "name" for a bang, "name value" for a float.
	 */
	public static List<String> getMessages() {
		return messages;
	}

	public static void release() {
		receiver = null;
		patch = null;
		subscriptions.clear();
	}
}
