package com.gardevel.bcomposer.gui.Rhythm.view;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.gardevel.bcomposer.gui.Rhythm.model.ArcView;
import com.gardevel.bcomposer.gui.Types.TempoUnit;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Geometry of the rings: builds the arcs, finds the arc under a point and keeps the selection.
 */
public class CircleViewHelper {

	/**
	 * count arcs that split the whole circle evenly, clockwise from 12 o'clock.
	 */
	public ArcView[] notasConfiguration(int count, PointF center, int diametro, TempoUnit tempoUnit, String preId) {
		ArcView[] notas = new ArcView[count];
		for (int i = 0; i < count; i++) {
			ArcView nota = new ArcView();
			nota.id = preId + i;
			nota.order = i;
			nota.tempoUnit = tempoUnit;
			nota.diametro = diametro;
			nota.sweepAngle = 360f / count;
			nota.startAngle = -90 + i * nota.sweepAngle;
			nota.timeSoundFraction = 1f / count;
			arcConfiguration(nota, center);
			notas[i] = nota;
		}
		return notas;
	}

	public void selectNotasConfiguration(ArrayList<ArcView> notas, PointF center) {
		for (ArcView nota : notas) {
			arcConfiguration(nota, center);
		}
	}

	/**
	 * A wedge from the center, and the tone position at the arc's middle angle, at 13/14 of its
	 * radius: inside its own ring, outside the next ring inward.
	 */
	private void arcConfiguration(ArcView nota, PointF center) {
		float radius = nota.diametro / 2f;
		nota.center = new PointF(center.x, center.y);
		nota.arcPath = new Path();
		nota.arcPath.moveTo(center.x, center.y);
		nota.arcPath.arcTo(new RectF(center.x - radius, center.y - radius, center.x + radius, center.y + radius),
				nota.startAngle, nota.sweepAngle);
		nota.arcPath.close();

		double middle = Math.toRadians(nota.startAngle + nota.sweepAngle / 2);
		float toneRadius = radius * 13 / 14;
		nota.TonePosition = new PointF(center.x + (float) (toneRadius * Math.cos(middle)),
				center.y + (float) (toneRadius * Math.sin(middle)));
	}

	/**
	 * The arc whose wedge holds the point, or null.
	 */
	public ArcView getSelectedElement(ArcView[] notas, float offsetX, float offsetY, float x, float y) {
		for (ArcView nota : notas) {
			float dx = x + offsetX - nota.center.x;
			float dy = y + offsetY - nota.center.y;
			if (Math.hypot(dx, dy) > nota.diametro / 2f) {
				continue;
			}
			double angle = Math.toDegrees(Math.atan2(dy, dx)) - nota.startAngle;
			angle = ((angle % 360) + 360) % 360;
			if (angle < nota.sweepAngle) {
				return nota;
			}
		}
		return null;
	}

	/**
	 * The arcs from the one under the first point to the one under the second, in circle order,
	 * or null unless both points hit two different arcs of this ring.
	 */
	public ArcView[] flingSelectionNotas(ArcView[] notas, float x1, float y1, float x2, float y2) {
		ArcView first = getSelectedElement(notas, 0, 0, x1, y1);
		ArcView last = getSelectedElement(notas, 0, 0, x2, y2);
		if (first == null || last == null || first == last) {
			return null;
		}
		return Arrays.copyOfRange(notas, Math.min(first.order, last.order), Math.max(first.order, last.order) + 1);
	}

	/**
	 * One note over the flung arcs, on the ring of the given unit and diameter.
	 */
	public ArcView flingCreationNota(int length, ArcView[] flingNotes, PointF center, TempoUnit tempoUnit, int diametro) {
		ArcView first = flingNotes[0];
		ArcView last = flingNotes[flingNotes.length - 1];

		ArcView nota = new ArcView();
		nota.id = first.id + "-" + last.id;
		nota.order = first.order;
		nota.tempoUnit = tempoUnit;
		nota.diametro = diametro;
		nota.startAngle = first.startAngle;
		for (ArcView flingNote : flingNotes) {
			nota.sweepAngle += flingNote.sweepAngle;
		}
		nota.timeSoundFraction = (float) flingNotes.length / length;
		nota.fling = true;
		nota.flingPointA = new PointF(first.TonePosition.x, first.TonePosition.y);
		nota.flingPointB = new PointF(last.TonePosition.x, last.TonePosition.y);
		arcConfiguration(nota, center);
		return nota;
	}

	public boolean existNota(ArrayList<ArcView> selectNotas, ArcView nota) {
		return indexOf(selectNotas, nota) != -1;
	}

	/**
	 * Removes the selected note with the note's id, or adds the note.
	 */
	public void addSelectNota(ArrayList<ArcView> selectNotas, ArcView nota) {
		int index = indexOf(selectNotas, nota);
		if (index != -1) {
			selectNotas.remove(index);
		} else {
			selectNotas.add(nota);
		}
	}

	/**
	 * Puts the note in place of the selected note with its id.
	 */
	public void addAccenttNota(ArrayList<ArcView> selectNotas, ArcView nota) {
		int index = indexOf(selectNotas, nota);
		if (index != -1) {
			selectNotas.set(index, nota);
		}
	}

	private int indexOf(ArrayList<ArcView> selectNotas, ArcView nota) {
		for (int i = 0; i < selectNotas.size(); i++) {
			if (selectNotas.get(i).id.equals(nota.id)) {
				return i;
			}
		}
		return -1;
	}
}
