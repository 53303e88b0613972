/*
 * Saves a composed rhythm to a .bc file and opens it again under Robolectric, both from a VIEW
 * intent and through FileDialog. Background work from AsyncTask is queued instead of run, so a
 * test can see the progress dialog while the file is still loading and then call finishLoading.
 * composeThreeFour builds the shared fixture, and save drives FileDialog and hands its result back
 * to the activity. Notes are compared as "id sound tresillo" strings, so both their order and
 * their content must match.
 */
package com.gardevel.bcomposer.rhythm.activity;

import static com.gardevel.bcomposer.rhythm.activity.RhythmCircleActivityTest.choose;
import static com.gardevel.bcomposer.rhythm.activity.RhythmCircleActivityTest.circle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardevel.bcomposer.gui.Rhythm.Gestures;
import com.gardevel.bcomposer.gui.Rhythm.model.ArcView;
import com.gardevel.bcomposer.gui.Types.NoteSound;
import com.gardevel.bcomposer.rhythm.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

@RunWith(RobolectricTestRunner.class)
public class RhythmFileTest {

	// Opening reads the file in the background: the test lets it run after the screen is up.
	private final Queue<Runnable> background = new ArrayDeque<Runnable>();

	@Before
	public void storage() {
		// Mounted storage lets the save button open FileDialog. saveThatCannotWriteShowsAToast
		// switches it to removed to reach the no-storage path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Each AsyncTask executed from here on is added to the queue and does not run. This is
		// what lets malformedFileLeavesTheCircleAndClosesTheProgressDialog see the dialog still
		// showing.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
	}

	private void finishLoading() {
		// Tasks run first in, first out, and any task queued while the loop runs is also run,
		// because the check is repeated until the queue is empty.
		while (!background.isEmpty()) {
			background.poll().run();
		}
		// Idling the main looper delivers what the tasks posted back to the UI thread before the
		// test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static RhythmCircleActivity start(Intent intent) {
		// A null intent starts the activity with no file to open.
		return Robolectric.buildActivity(RhythmCircleActivity.class, intent).setup().get();
	}

	/** Opens FileDialog from the activity and hands its result back. */
	private FileDialog fileDialog(RhythmCircleActivity activity, boolean fromMenu) {
		// The menu item and the save button are both expected to start FileDialog with the same
		// start path.
		if (fromMenu) {
			shadowOf(activity).clickMenuItem(R.id.itemFile);
		} else {
			activity.findViewById(R.id.saveButton).performClick();
		}
		Intent request = shadowOf(activity).getNextStartedActivity();
		assertEquals(Environment.getExternalStorageDirectory().getPath(), request.getStringExtra("START_PATH"));
		// The dialog is built from the captured request, so its getIntent() is the intent that
		// returnResult matches against.
		return Robolectric.buildActivity(FileDialog.class, request).setup().get();
	}

	private static void returnResult(RhythmCircleActivity activity, FileDialog dialog) {
		// Robolectric does not pass a result back on its own. Whatever result code the dialog set,
		// including the one it sets after onBackPressed, reaches the activity through this call.
		shadowOf(activity).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(),
				shadowOf(dialog).getResultIntent());
	}

	private File save(RhythmCircleActivity activity, String name) {
		FileDialog dialog = fileDialog(activity, false);
		((EditText) dialog.findViewById(R.id.fileName)).setText(name);
		dialog.findViewById(R.id.buttonSave).performClick();
		returnResult(activity, dialog);
		// The name gains ".bc" in the storage root: "groove" becomes <storage>/groove.bc.
		// "removed/beat" points into a folder that does not exist.
		return new File(Environment.getExternalStorageDirectory(), name + ".bc");
	}

	private static List<String> notes(RhythmCircleActivity activity) {
		List<String> notes = new ArrayList<String>();
		for (ArcView note : circle(activity).selectNotas) {
			notes.add(note.id + " " + note.toneSound + " " + note.tresillo);
		}
		return notes;
	}

	private static RhythmCircleActivity composeThreeFour() {
		RhythmCircleActivity activity = start(null);
		activity.findViewById(R.id.signatureButton).performClick();
		// The choice made here is what later shows up as "THREE_FOUR" in the file and as 3 negras.
		choose(1);
		// After these two clicks the saved file holds bpm 122.
		activity.findViewById(R.id.plusButton).performClick();
		activity.findViewById(R.id.plusButton).performClick();
		activity.findViewById(R.id.instrumentButton).performClick();
		choose(1);
		// The tap on the first quarter and the tresillo fling over sixteenths 4 to 7 give the two
		// notes that the tests count.
		Gestures.tap(circle(activity), circle(activity).negras[0].TonePosition);
		activity.findViewById(R.id.tresilloButton).performClick();
		Gestures.fling(circle(activity), circle(activity).semicorcheas[4].TonePosition,
				circle(activity).semicorcheas[7].TonePosition);
		return activity;
	}

	@Test
	public void savedRhythmOpensFromTheIntentWithItsSignatureTempoAndNotes() throws Exception {
		RhythmCircleActivity composed = composeThreeFour();
		// The outer diameter is recorded before zooming, so the test can check that saving
		// restores it.
		int outer = circle(composed).semifusas[0].diametro;
		composed.findViewById(R.id.zoomCornerUpRight).performClick();
		File file = save(composed, "groove");
		// Saving shows the whole circle again first.
		assertEquals(outer, circle(composed).semifusas[0].diametro);
		assertEquals(R.drawable.zoom_in,
				shadowOf(((ImageView) composed.findViewById(R.id.zoomCornerUpRight)).getDrawable()).getCreatedFromResId());
		// The file is JSON. Checking substrings pins the exact key and value spelling without
		// parsing.
		String content = new String(Files.readAllBytes(file.toPath()));
		assertTrue(content.contains("\"signature\":\"THREE_FOUR\""));
		assertTrue(content.contains("\"bpm\":122"));

		RhythmCircleActivity opened = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
		finishLoading();
		// THREE_FOUR gives 3 negras, against the 4 of a fresh circle (see 151 and 200).
		assertEquals(3, circle(opened).negras.length);
		assertEquals("122 bpm", ((TextView) opened.findViewById(R.id.tempoText)).getText().toString());
		assertEquals(notes(composed), notes(opened));
		assertEquals(2, notes(opened).size());
		// The replay leaves the instrument at its start, bell, as its button shows.
		Gestures.tap(circle(opened), circle(opened).negras[2].TonePosition);
		assertEquals(NoteSound.BELL, circle(opened).selectNotas.get(2).toneSound);
	}

	@Test
	public void fileDialogOpensABcFileAndRefusesAnyOther() throws Exception {
		File file = save(composeThreeFour(), "beat");
		new File(file.getParentFile(), "notes.txt").createNewFile();

		RhythmCircleActivity activity = start(null);
		FileDialog dialog = fileDialog(activity, true);
		// Backing out of the dialog chooses nothing.
		dialog.onBackPressed();
		returnResult(activity, dialog);
		// The circle still has the 4 negras of a fresh start.
		assertEquals(4, circle(activity).negras.length);

		dialog = fileDialog(activity, true);
		ListView files = dialog.findViewById(R.id.fileList);
		// The row is found by its displayed name, so the test does not depend on the listing
		// order.
		shadowOf(files).performItemClick(names(files).indexOf("notes.txt"));
		returnResult(activity, dialog);
		assertEquals(activity.getString(R.string.invalid_file), ShadowToast.getTextOfLatestToast());

		dialog = fileDialog(activity, true);
		files = dialog.findViewById(R.id.fileList);
		shadowOf(files).performItemClick(names(files).indexOf("beat.bc"));
		returnResult(activity, dialog);
		finishLoading();
		// Opening "beat.bc" replaces the fresh circle with the saved 3/4 circle.
		assertEquals(3, circle(activity).negras.length);
		assertEquals(2, notes(activity).size());
	}

	@Test
	public void fileSavedOnALargerScreenOpensWithTheSameNotes() throws Exception {
		RhythmCircleActivity composed = composeThreeFour();
		File file = save(composed, "wide");
		// The same circle on a screen 200 px wider and taller sits 100 px further right and down.
		JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()))).getAsJsonObject();
		// Growing each side by 200 moves the centre by half of that, so every point moves by +100
		// on x and on y.
		data.addProperty("width", data.get("width").getAsInt() + 200);
		data.addProperty("height", data.get("height").getAsInt() + 200);
		for (JsonElement note : data.getAsJsonArray("noteData")) {
			for (String name : new String[] {"position", "flingPointA", "flingPointB"}) {
				JsonObject point = note.getAsJsonObject().getAsJsonObject(name);
				// A note may have no fling points. Gson returns null for an absent member, and
				// such a point is skipped.
				if (point != null) {
					point.addProperty("x", point.get("x").getAsFloat() + 100);
					point.addProperty("y", point.get("y").getAsFloat() + 100);
				}
			}
		}
		Files.write(file.toPath(), data.toString().getBytes());

		RhythmCircleActivity opened = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
		finishLoading();
		// Equal notes show that loading places points relative to the saved width and height, not
		// at their absolute pixels.
		assertEquals(notes(composed), notes(opened));
	}

	@Test
	public void malformedFileLeavesTheCircleAndClosesTheProgressDialog() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "broken.bc");
		// The JSON is cut off after its first key, so parsing fails.
		Files.write(file.toPath(), "{\"signature\":".getBytes());
		RhythmCircleActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
		// The progress dialog is showing while the load task waits in the queue.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		finishLoading();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A failed load keeps the fresh 4-negra circle with no notes.
		assertEquals(4, circle(activity).negras.length);
		assertTrue(circle(activity).selectNotas.isEmpty());
	}

	private static List<String> names(ListView files) {
		List<String> names = new ArrayList<String>();
		// Each adapter item's toString() is taken as the file's displayed name.
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			names.add(files.getAdapter().getItem(i).toString());
		}
		return names;
	}

	@Test
	public void saveThatCannotWriteShowsAToast() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		RhythmCircleActivity activity = start(null);
		activity.findViewById(R.id.saveButton).performClick();
		// Without storage, no activity starts and the activity stays open, showing only the toast.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.no_external_storage), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// A name in a folder that is not there cannot be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The dialog still saves, but writing into the missing "removed" folder fails with the
		// save_failed toast.
		save(activity, "removed/beat");
		assertEquals(activity.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
	}
}
