/*
 * Opens the app's private preferences when the process starts and publishes them, with one shared
 * editor, in static fields that the splash and tour activities read and write.
 */
package com.gardevel.bcomposer.rhythm;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class RhythmApplication extends Application {

	private final String sharedPreferencesName = "bComposer_rhythm_preference";
	
	public static final String isTourFinishSP = "isTourFinish";
	public static final String fileContentSP = "fileContent";
	public static final String isFileLoadedSP = "isFileLoaded";
	
	public static SharedPreferences preferences;
	public static SharedPreferences.Editor editor;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Activities use these statics directly, so they stay null until this runs.
		preferences = this.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	
}
