/*
 * Stand-in for the Pure Data (libpd) engine, which is not served here: the receiver of what the
 * patch sends back.
 */
package org.puredata.core;

public interface PdReceiver {
	void print(String s);

	void receiveBang(String source);

	void receiveFloat(String source, float x);

	void receiveSymbol(String source, String symbol);

	void receiveList(String source, Object... args);

	void receiveMessage(String source, String symbol, Object... args);
}
