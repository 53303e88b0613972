/*
 * Stand-in for libpd's UI dispatcher, which is not served here: a receiver with no listeners.
 */
package org.puredata.android.utils;

import org.puredata.core.PdReceiver;

public class PdUiDispatcher implements PdReceiver {

	public void print(String s) {
	}

	public void receiveBang(String source) {
	}

	public void receiveFloat(String source, float x) {
	}

	public void receiveSymbol(String source, String symbol) {
	}

	public void receiveList(String source, Object... args) {
	}

	public void receiveMessage(String source, String symbol, Object... args) {
	}
}
