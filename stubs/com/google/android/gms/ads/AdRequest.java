/*
 * Stand-in for the mobile ads request: an ad service is not rebuilt here, so it asks for nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
