/*
 * Robolectric tests of the main rhythm screen. Before each test the PdBase message list is cleared
 * and a fresh RhythmCircleActivity is set up. Each test then works buttons, menu items, chooser
 * dialogs or circle gestures. It checks the circle's selection, the icons and labels shown, the
 * score.txt file in the app's files folder, and the messages sent to PdBase. Chooser dialogs are
 * answered by clicking an item index in the latest alert dialog, and touches go through Gestures
 * the way a finger would.
 */
package com.gardevel.bcomposer.rhythm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gardevel.bcomposer.gui.Rhythm.Gestures;
import com.gardevel.bcomposer.gui.Rhythm.model.ArcView;
import com.gardevel.bcomposer.gui.Rhythm.view.CircleView;
import com.gardevel.bcomposer.gui.Types.NoteSound;
import com.gardevel.bcomposer.gui.Types.TempoUnit;
import com.gardevel.bcomposer.rhythm.R;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.puredata.android.io.PdAudio;
import org.puredata.core.PdBase;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class RhythmCircleActivityTest {

	private ActivityController<RhythmCircleActivity> controller;
	private RhythmCircleActivity activity;

	@Before
	public void start() {
		// The message list is reached statically, so it is cleared before each activity is built;
		// without this, earlier tests' messages would show up in pd().
		PdBase.getMessages().clear();
		controller = Robolectric.buildActivity(RhythmCircleActivity.class).setup();
		activity = controller.get();
	}

	static CircleView circle(RhythmCircleActivity activity) {
		// The circle is looked up again on each call because a signature change puts a new circle
		// view into the container.
		return (CircleView) ((LinearLayout) activity.findViewById(R.id.metronomeContainer)).getChildAt(0);
	}

	private CircleView circle() {
		return circle(activity);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	static void choose(int item) {
		// Answers the most recently shown alert dialog by clicking the item at the given index,
		// which is how every chooser in these tests is driven.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private int image(int id) {
		// The resource id that an ImageView's drawable was created from, so icons can be compared
		// with R.drawable ids.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String score() throws Exception {
		// readAllBytes throws if the activity hasn't written score.txt yet.
		return new String(Files.readAllBytes(new File(activity.getFilesDir(), "score.txt").toPath()));
	}

	private List<String> scoreLines() throws Exception {
		// Splits on newlines, so each entry keeps its trailing ';'.
		return Arrays.asList(score().split("\n"));
	}

	private List<String> pd() {
		return PdBase.getMessages();
	}

	@Test
	public void tapSelectsANoteWithTheInstrumentAndASecondTapMakesItARest() throws Exception {
		ArcView negra = circle().negras[1];
		Gestures.tap(circle(), negra.TonePosition);
		assertEquals(1, circle().selectNotas.size());
		// BELL is the sound a new note gets when no instrument has been chosen.
		assertEquals(NoteSound.BELL, circle().selectNotas.get(0).toneSound);
		assertEquals("Quarter note", text(R.id.selecNoteLabel));
		assertEquals(R.drawable.negra, image(R.id.selectNote));
		assertTrue(scoreLines().contains("31 nota 0 16 3 1.0 500;"));

		// A second tap on the same arc removes the note, leaving the rest label and no note line
		// in the score.
		Gestures.tap(circle(), negra.TonePosition);
		assertTrue(circle().selectNotas.isEmpty());
		assertEquals("Quarter rest", text(R.id.selecNoteLabel));
		assertFalse(score().contains("nota"));
	}

	@Test
	public void tresilloAndAccentTogglesFlagTheNoteAndChangeAnExistingOne() throws Exception {
		// The triplet toggle applies to the notes tapped after it, and its red icon shows it is
		// on.
		click(R.id.tresilloButton);
		assertEquals(R.drawable.tresillo_red, image(R.id.tresilloButton));
		Gestures.tap(circle(), circle().negras[3].TonePosition);
		assertTrue(circle().selectNotas.get(0).tresillo);
		assertEquals("Quarter note triplet", text(R.id.selecNoteLabel));
		// The triplet is three hits of a third each; the end line waits one third.
		List<String> lines = scoreLines();
		assertEquals(Arrays.asList("31 nota 0 48 3 1.0 166;", "166 nota 0 48 3 1.0 166;",
				"166 nota 0 48 3 1.0 166;", "166 end 0 ;"), lines.subList(lines.size() - 4, lines.size()));

		// Turns triplet off and accent on, then taps the same arc again. The selection still holds
		// one note, now accented and no longer a triplet, and its line reads 2.0 where the plain
		// note's line read 1.0.
		click(R.id.tresilloButton);
		click(R.id.acentButton);
		assertEquals(R.drawable.accent_red, image(R.id.acentButton));
		Gestures.tap(circle(), circle().negras[3].TonePosition);
		assertEquals(1, circle().selectNotas.size());
		ArcView note = circle().selectNotas.get(0);
		assertFalse(note.tresillo);
		assertTrue(note.acento);
		assertTrue(scoreLines().contains("31 nota 0 48 3 2.0 500;"));
	}

	@Test
	public void flingAcrossArcsOfARingMakesOneLongerNoteOnTheNextRingInward() throws Exception {
		// Two adjacent corcheas flung together give one note on the negra ring, the next ring
		// inward.
		Gestures.fling(circle(), circle().corcheas[0].TonePosition, circle().corcheas[1].TonePosition);
		assertEquals(1, circle().selectNotas.size());
		ArcView note = circle().selectNotas.get(0);
		assertEquals(TempoUnit.NEGRA, note.tempoUnit);
		assertTrue(note.fling);
		// One negra long, listed once however many slots it covers.
		List<String> lines = scoreLines();
		assertEquals("0 nota 0 0 3 1.0 500;", lines.get(0));
		assertEquals("500 silencio 0 16 ;", lines.get(1));
		// The line count shows that the fling note is written only once, though it spans two
		// corchea slots.
		assertEquals(1 + 48 + 1, lines.size());
	}

	@Test
	public void eachSignatureRebuildsTheCircleAndTellsPd() {
		// Expected negra and corchea ring sizes for chooser items 0 to 6; they match the Signature
		// constants in declaration order, ending with 12/8 as in the library test.
		int[] negras = {2, 3, 4, 5, 2, 3, 4};
		int[] corcheas = {4, 6, 8, 10, 6, 9, 12};
		for (int item = 0; item < negras.length; item++) {
			click(R.id.signatureButton);
			choose(item);
			assertEquals(negras[item], circle().negras.length);
			assertEquals(corcheas[item], circle().corcheas.length);
		}
		// After the last choice, 12/8, the signature icon and a negra_puntillo tempo icon are
		// shown, and the last two Pd messages carry the new signature and metronome.
		assertEquals(R.drawable.compas_tweelve_eight, image(R.id.signatureButton));
		assertEquals(R.drawable.negra_puntillo, image(R.id.tempoIcon));
		assertEquals(Arrays.asList("signature 4.0", "metronome 500.0"), pd().subList(pd().size() - 2, pd().size()));
		// Each rebuild replaces the circle, so only the newest one is left.
		assertEquals(1, ((LinearLayout) activity.findViewById(R.id.metronomeContainer)).getChildCount());

		// The menu item opens the same signature chooser; item 1 gives three negras and the plain
		// negra tempo icon.
		shadowOf(activity).clickMenuItem(R.id.itemSignature);
		choose(1);
		assertEquals(3, circle().negras.length);
		assertEquals(R.drawable.negra, image(R.id.tempoIcon));
	}

	@Test
	public void tempoUnitSetsTheUnitToItsRingAndResendsTheMetronome() {
		// Tempo unit item 1 halves the metronome value: 500 at the starting 120 bpm becomes 250.
		click(R.id.buttonTempoUnit);
		choose(1);
		assertEquals(R.drawable.negra_corchea, image(R.id.tempoIcon));
		assertEquals(Arrays.asList("signature 8.0", "metronome 250.0"), pd().subList(pd().size() - 2, pd().size()));

		click(R.id.signatureButton);
		// Item 4 of the signature chooser, 6/8 by the counts above, then unit item 0 from the
		// menu, give the negra_puntillo icon and the signature message shown.
		choose(4);
		shadowOf(activity).clickMenuItem(R.id.itemUnit);
		choose(0);
		assertEquals(R.drawable.negra_puntillo, image(R.id.tempoIcon));
		assertEquals("signature 2.0", pd().get(pd().size() - 2));
	}

	@Test
	public void instrumentSetsTheSoundOfTheNextNotes() throws Exception {
		click(R.id.instrumentButton);
		// Item 3 is SNARE, which only the first tapped note gets; the second tap is made after
		// item 5 is chosen.
		choose(3);
		assertEquals(R.drawable.snare_red, image(R.id.instrumentButton));
		Gestures.tap(circle(), circle().negras[0].TonePosition);
		shadowOf(activity).clickMenuItem(R.id.itemInstrument);
		choose(5);
		Gestures.tap(circle(), circle().negras[2].TonePosition);
		assertEquals(NoteSound.SNARE, circle().selectNotas.get(0).toneSound);
		List<String> lines = scoreLines();
		assertEquals("0 nota 0 0 6 1.0 500;", lines.get(0));
		assertEquals("31 nota 0 17 8 1.0 500;", lines.get(17));
	}

	@Test
	public void tempoButtonsChangeTheBpmWithinTwentyAndFourHundred() throws Exception {
		// One plus step goes from 120 to 121 bpm, and the metronome value is 60000 divided by the
		// bpm, about 495.87.
		click(R.id.plusButton);
		assertEquals("121 bpm", text(R.id.tempoText));
		assertEquals("metronome " + (60000f / 121), pd().get(pd().size() - 1));
		assertTrue(scoreLines().contains("30 silencio 0 1 ;"));

		// Thirty large steps take 121 up to the 400 ceiling, and the ceiling holds.
		for (int i = 0; i < 30; i++) {
			click(R.id.bplusButton);
		}
		assertEquals("400 bpm", text(R.id.tempoText));
		// Thirty-eight large minus steps and one small one take 400 down to the floor of 20, where
		// 60000 / 20 gives the 3000.0 checked below.
		for (int i = 0; i < 38; i++) {
			click(R.id.bminusButton);
		}
		click(R.id.minusButton);
		assertEquals("20 bpm", text(R.id.tempoText));
		assertEquals("metronome 3000.0", pd().get(pd().size() - 1));
	}

	@Test
	public void volumeBarAndSoundButtonSetTheMusicStream() {
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		SeekBar bar = activity.findViewById(R.id.volumenBar);
		// The seek bar writes straight to the music stream's volume.
		bar.setProgress(3);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Mute sets the music stream to 0, and unmute sets it to half the stream's maximum.
		click(R.id.soundButton);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.no_sound, image(R.id.soundButton));
		click(R.id.soundButton);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.sound, image(R.id.soundButton));
	}

	@Test
	public void playSendsTheScoreToPdAndWhatPdSendsBackMovesThePointer() throws Exception {
		// With metronome and loop on, play sends the metronome enable, then loadScore, then
		// playScore, in that order.
		click(R.id.metronomeButton);
		assertEquals(R.drawable.metronome_red, image(R.id.metronomeButton));
		click(R.id.loopButton);
		assertEquals(R.drawable.stop_loop, image(R.id.loopButton));
		pd().clear();

		click(R.id.playButton);
		assertEquals(Arrays.asList("metronomeEnable 1.0", "loadScore", "playScore"), pd());
		assertEquals(R.drawable.stop_red, image(R.id.playButton));

		// A playedNote value indexes the activity's current_notes and a playedSilence value
		// indexes the semifusa ring; each places the circle's pointer.
		PdBase.getReceiver().receiveFloat("playedNote", 2);
		assertSame(activity.current_notes.get(2), circle().pointer);
		PdBase.getReceiver().receiveFloat("playedSilence", 5);
		assertSame(circle().semifusas[5], circle().pointer);

		pd().clear();
		// In loop mode endPlay sends the same three messages again, so playback starts over.
		PdBase.getReceiver().receiveList("endPlay");
		assertEquals(Arrays.asList("metronomeEnable 1.0", "loadScore", "playScore"), pd());

		// With loop off, endPlay stops playback instead.
		click(R.id.loopButton);
		// libpd calls the receiver on its audio thread; the views change on the main thread.
		FutureTask<Void> audioThread = new FutureTask<Void>(() -> PdBase.getReceiver().receiveList("endPlay"), null);
		new Thread(audioThread).start();
		audioThread.get();
		// Right after the audio-thread call the play icon is unchanged; the change waits on the
		// main looper until idle runs it.
		assertEquals(R.drawable.stop_red, image(R.id.playButton));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(circle().pointer);
		assertEquals(R.drawable.play, image(R.id.playButton));

		// Pressing play twice starts and then stops playback, and stopping sends rewindScore last.
		click(R.id.playButton);
		click(R.id.playButton);
		assertEquals("rewindScore", pd().get(pd().size() - 1));
	}

	@Test
	public void cornerZoomsItsQuarterAndPressedAgainShowsTheWholeCircle() {
		// Zooming the down-right corner doubles the outer diameter, allowing 2 px for rounding,
		// turns that button into zoom-out and hides the other three corner buttons.
		int outer = circle().semifusas[0].diametro;
		click(R.id.zoomCornerDownRight);
		assertEquals(2 * outer, circle().semifusas[0].diametro, 2);
		assertEquals(R.drawable.zoom_out, image(R.id.zoomCornerDownRight));
		for (int corner : new int[] {R.id.zoomCornerUpLeft, R.id.zoomCornerUpRight, R.id.zoomCornerDownLeft}) {
			assertEquals(View.GONE, activity.findViewById(corner).getVisibility());
		}

		click(R.id.zoomCornerDownRight);
		// The second press returns exactly the earlier diameter, with no rounding slack.
		assertEquals(outer, circle().semifusas[0].diametro);
		for (int corner : new int[] {R.id.zoomCornerUpLeft, R.id.zoomCornerUpRight, R.id.zoomCornerDownLeft}) {
			assertEquals(View.VISIBLE, activity.findViewById(corner).getVisibility());
		}
	}

	@Test
	public void hideButtonAndMenuItemHideAndShowTheNotePanel() {
		click(R.id.hidePanelButton);
		assertEquals(View.GONE, activity.findViewById(R.id.selectNoteContainer).getVisibility());
		shadowOf(activity).clickMenuItem(R.id.itemShowPanel);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.selectNoteContainer).getVisibility());
	}

	@Test
	public void menuOpensTheTourAndTheStorePage() {
		shadowOf(activity).clickMenuItem(R.id.itemTour);
		assertEquals(NavigationTourActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.itemRate);
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.gardevel.bcomposer.rhythm", rate.getDataString());
	}

	@Test
	public void backKeyStopsPlaybackAndTheLifecycleDrivesPdAudio() {
		// Once the activity is set up, the ads container holds an AdView and Pd audio is running.
		assertTrue(((LinearLayout) activity.findViewById(R.id.adsContainer)).getChildAt(0) instanceof AdView);
		assertTrue(PdAudio.isRunning());
		click(R.id.playButton);

		// Back during playback rewinds the score, resets the play icon and finishes the activity.
		activity.onBackPressed();
		assertEquals("rewindScore", pd().get(pd().size() - 1));
		assertEquals(R.drawable.play, image(R.id.playButton));
		assertTrue(activity.isFinishing());

		// Pausing and stopping stops Pd audio; destroying clears PdBase's receiver and patch.
		controller.pause().stop();
		assertFalse(PdAudio.isRunning());
		controller.destroy();
		assertNull(PdBase.getReceiver());
		assertNull(PdBase.getPatch());
	}
}
