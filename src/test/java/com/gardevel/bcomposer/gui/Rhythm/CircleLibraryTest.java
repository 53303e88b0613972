/*
 * Robolectric tests of the circle library. They cover the controllers that build circles for a
 * signature or from given ring counts, and the navigation row. They also check how TunerView and
 * CircleView turn taps, flings and drags into listener calls. Each test lays a view out at 400 by
 * 400 through listen. It then drives the view either with real touch events from Gestures or by
 * calling onTap and onFling directly, and checks what the Recorder kept.
 */
package com.gardevel.bcomposer.gui.Rhythm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.widget.LinearLayout;


import com.gardevel.bcomposer.gui.Rhythm.Navigation.NavigationCircleView;
import com.gardevel.bcomposer.gui.Rhythm.listener.TunerListener;
import com.gardevel.bcomposer.gui.Rhythm.model.ArcView;
import com.gardevel.bcomposer.gui.Rhythm.model.ZoomQuarter;
import com.gardevel.bcomposer.gui.Rhythm.view.CircleView;
import com.gardevel.bcomposer.gui.Rhythm.view.TunerView;
import com.gardevel.bcomposer.gui.Types.NoteSound;
import com.gardevel.bcomposer.gui.Types.Signature;
import com.gardevel.bcomposer.gui.Types.TempoUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CircleLibraryTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** Keeps what the view reports. */
	static class Recorder implements TunerListener {
		/**
		 * Only the last call of each kind is kept, so a test sets a field back to null before
		 * checking that a gesture reported nothing.
		 */
		ArcView selected, flung, moved;

		public void onSelectNote(ArcView arc) {
			selected = arc;
		}

		public void onFligNote(ArcView arcView) {
			flung = arcView;
		}

		public void onMoveNote(ArcView arcView) {
			moved = arcView;
		}
	}

	/** Lays the view out at 400 x 400 and records what it reports. */
	private static Recorder listen(TunerView view) {
		Recorder recorder = new Recorder();
		view.setCircleListener(recorder);
		// Plain 400 carries no MeasureSpec mode bits, so each spec reads as UNSPECIFIED with a
		// size of 400.
		view.measure(400, 400);
		return recorder;
	}

	/**
	 * Ring sizes in the order redonda, blanca, negra, corchea, semicorchea, fusa, semifusa,
	 * matching the expected strings below.
	 */
	private static int[] counts(TunerView view) {
		return new int[] {view.redondas.length, view.blancas.length, view.negras.length, view.corcheas.length,
				view.semicorcheas.length, view.fusas.length, view.semifusas.length};
	}

	@Test
	public void musicCircleControllerBuildsCirclesOfTheSignatureAndTheCallersCounts() {
		MusicCircleController controller = new MusicCircleController();

		CircleView twelveEight = controller.circleConfiguration(context, Signature.TWELVE_EIGTH, "a", true);
		// In 12/8 there are no redonda or blanca arcs and 4 negras, and each smaller unit doubles
		// the one before: 12, 24, 48, 96.
		assertEquals("[0, 0, 4, 12, 24, 48, 96]", Arrays.toString(counts(twelveEight)));
		// Eight counts go in, and the seven ring sizes read back equal the last seven of them, in
		// order.
		CircleView custom = controller.customCircleConfiguration(context, "b", false, 1, 1, 1, 1, 2, 4, 8, 16);
		assertEquals("[1, 1, 1, 2, 4, 8, 16]", Arrays.toString(counts(custom)));

		NavigationCircleView navigation = controller.getNavigationCircles(context,
				new ArrayList<CircleView>(Arrays.asList(twelveEight, custom)));
		assertEquals(LinearLayout.HORIZONTAL, navigation.getOrientation());
		// assertSame checks that the row holds the very views passed in, in list order.
		assertSame(twelveEight, navigation.getChildAt(0));
		assertSame(custom, navigation.getChildAt(1));
	}

	@Test
	public void tunerViewReportsTapsFlingsAndMovesToItsListener() {
		TunerView tuner = new TunerController().circleConfiguration(context, Signature.FOUR_FOUR, "tuner", true);
		Recorder recorder = listen(tuner);

		// The expected id is the ring's prefix followed by the arc's index, the way
		// notasConfiguration builds it.
		Gestures.tap(tuner, tuner.corcheas[5].TonePosition);
		assertEquals("Corchea5", recorder.selected.id);

		// Flinging across two adjacent negras reports one note on the blanca ring, the next ring
		// inward in CircleView's drawing order.
		Gestures.fling(tuner, tuner.negras[0].TonePosition, tuner.negras[1].TonePosition);
		assertEquals(TempoUnit.BLANCA, recorder.flung.tempoUnit);

		// A slow drag reports the arc under the finger at the end of the move, fusa 3, rather than
		// the arc where it started.
		Gestures.drag(tuner, tuner.fusas[0].TonePosition, tuner.fusas[3].TonePosition);
		assertEquals("Fusa3", recorder.moved.id);

		// In 4/4 the semicorchea ring has 16 arcs; all of them become selected notes carrying the
		// kick sound.
		tuner.selectAllNotes(TempoUnit.SEMICORCHEA, NoteSound.KICK, com.gardevel.bcomposer.circleGUI.R.drawable.i);
		assertEquals(16, tuner.selectNotas.size());
		assertEquals(NoteSound.KICK, tuner.selectNotas.get(15).toneSound);

		tuner.centerTunerNote = "A";
		tuner.cent = "+12";
		tuner.centValue = 0.5f;
		// The label fields are set before drawing, so the draw runs with a note, a cent text and a
		// cent value; the test passes as long as drawing doesn't throw.
		tuner.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));

		int outer = tuner.semifusas[0].diametro;
		// Zooming into one quarter doubles the outer ring's diameter; the delta of 2 allows for
		// rounding to int.
		tuner.zoomQuarterCirlce(ZoomQuarter.DOWN_RIGTH_SIDE);
		assertEquals(2 * outer, tuner.semifusas[0].diametro, 2);
	}

	@Test
	public void tapHitsTheInnermostArcUnderTheFingerAndNothingOutsideTheCircle() {
		CircleView circle = new MusicCircleController().circleConfiguration(context, Signature.FOUR_FOUR, "c", true);
		Recorder recorder = listen(circle);

		// The view's center lies inside every wedge, and the reported arc is redonda 0, the ring's
		// only arc, whose sweep covers the whole 360 degrees.
		circle.onTap(200, 200);
		assertEquals("Redonda0", recorder.selected.id);
		// Every ring is a wedge from the center: the tone position of a fusa lies only in the fusa ring.
		circle.onTap(circle.fusas[9].TonePosition.x, circle.fusas[9].TonePosition.y);
		assertEquals("Fusa9", recorder.selected.id);

		recorder.selected = null;
		// The corner point lies outside every ring, so no arc is found and the listener gets no
		// call.
		circle.onTap(2, 2);
		assertNull(recorder.selected);
	}

	@Test
	public void flingMakesOneNoteOverTheArcsOfTheFirstRingItCrosses() {
		CircleView circle = new MusicCircleController().circleConfiguration(context, Signature.THREE_FOUR, "c", true);
		Recorder recorder = listen(circle);

		PointF first = circle.semicorcheas[2].TonePosition;
		PointF last = circle.semicorcheas[4].TonePosition;
		// The fling runs from the later arc back to the earlier one; flingSelectionNotas orders
		// the two ends by index, so arcs 2 to 4 are still covered.
		circle.onFling(last.x, last.y, first.x, first.y);
		ArcView backwards = recorder.flung;
		// The note goes on the corchea ring, one ring inward, and takes that ring's diameter.
		assertEquals(TempoUnit.CORCHEA, backwards.tempoUnit);
		assertEquals(circle.corcheas[0].diametro, backwards.diametro);
		// Three of the 12 semicorcheas of 3/4: the note starts at arc 2's angle, sweeps three arc
		// widths and lasts 3/12 of the bar.
		assertEquals(circle.semicorcheas[2].startAngle, backwards.startAngle, 0);
		assertEquals(3 * circle.semicorcheas[0].sweepAngle, backwards.sweepAngle, 0.001);
		assertEquals(3f / 12, backwards.timeSoundFraction, 0.0001);
		assertTrue(backwards.fling);

		circle.onFling(first.x, first.y, last.x, last.y);
		// Forward and backward flings give the same id, built from the first and last arc ids
		// joined by a hyphen.
		assertEquals(backwards.id, recorder.flung.id);

		// Both ends on one arc, or one end outside the ring: no note.
		recorder.flung = null;
		PointF arc = circle.semifusas[5].TonePosition;
		// flingSelectionNotas returns null in both cases, so flingCreationNota is never reached
		// and no note is reported.
		circle.onFling(arc.x, arc.y, arc.x, arc.y);
		circle.onFling(arc.x, arc.y, 2, 2);
		assertNull(recorder.flung);
	}
}
