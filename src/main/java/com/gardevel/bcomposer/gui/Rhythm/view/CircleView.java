/*
 * Draws the rhythm circle ring by ring, one ring per tempo unit. For each ring it draws that
 * ring's arcs, then the selected notes of the same unit, with plain and triplet notes in separate
 * paints, then the borders of accented notes. Pointers are drawn after all rings.
 */
package com.gardevel.bcomposer.gui.Rhythm.view;

import android.content.Context;
import android.graphics.Canvas;

import com.gardevel.bcomposer.gui.Rhythm.CircleConfiguration;
import com.gardevel.bcomposer.gui.Rhythm.model.ArcView;
import com.gardevel.bcomposer.gui.Types.TempoUnit;

import java.util.ArrayList;

/**
 * The rhythm circle: a TunerView that draws each selected note on its own ring, without the
 * tuner's labels.
 */
public class CircleView extends TunerView {

	public CircleView(Context context, CircleConfiguration configuration, String circleID, boolean isTouchEnable) {
		super(context, configuration, circleID, isTouchEnable);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// From the outermost ring inward, so each ring covers the middle of the one before.
		drawRing(canvas, semifusas, TempoUnit.SEMIFUSA);
		drawRing(canvas, fusas, TempoUnit.FUSA);
		drawRing(canvas, semicorcheas, TempoUnit.SEMICORCHEA);
		drawRing(canvas, corcheas, TempoUnit.CORCHEA);
		drawRing(canvas, negras, TempoUnit.NEGRA);
		drawRing(canvas, blancas, TempoUnit.BLANCA);
		drawRing(canvas, redondas, TempoUnit.REDONDA);

		// Pointers come after every ring, so no ring paints over them.
		drawSilencePointer(canvas, pointer);
		drawStartPointer(canvas);
	}

	/**
	 * Selected notes of this ring's unit are split by the triplet flag, so triplets are painted
	 * after the plain notes and on top of them, each group in its own paint.
	 */
	private void drawRing(Canvas canvas, ArcView[] notas, TempoUnit tempoUnit) {
		drawNotasCircle(canvas, notas);

		ArrayList<ArcView> plain = new ArrayList<ArcView>();
		ArrayList<ArcView> tresillos = new ArrayList<ArcView>();
		for (ArcView nota : selectNotas) {
			if (nota.tempoUnit == tempoUnit) {
				(nota.tresillo ? tresillos : plain).add(nota);
			}
		}
		drawSelecteNotas(canvas, plain, paintSelection);
		drawSelecteNotas(canvas, tresillos, paintTresilloSelection);
		// This second pass comes after both fills, so an accented note's border stays on top of
		// every fill in its ring.
		for (ArcView nota : selectNotas) {
			if (nota.tempoUnit == tempoUnit && nota.acento) {
				canvas.drawPath(nota.arcPath, paintBorderSelection);
			}
		}
	}
}
