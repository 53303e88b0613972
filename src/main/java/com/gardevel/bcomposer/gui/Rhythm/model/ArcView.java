package com.gardevel.bcomposer.gui.Rhythm.model;

import android.graphics.Path;
import android.graphics.PointF;

import com.gardevel.bcomposer.gui.Types.NoteSound;
import com.gardevel.bcomposer.gui.Types.TempoUnit;

/**
 * One arc of a ring of the circle: a slot, or a selected note.
 */
public class ArcView {

	public String id;
	public int order;
	public TempoUnit tempoUnit;
	public int diametro;

	// Angles in degrees, clockwise, 0 at 3 o'clock; the first arc of a ring starts at -90.
	public float startAngle;
	public float sweepAngle;

	// Share of the bar that the note lasts.
	public float timeSoundFraction;

	public PointF center;
	public Path arcPath;
	public PointF TonePosition;

	public NoteSound toneSound;
	public int drawableIconID;

	public boolean isMetronome;
	public boolean isSelect;
	public boolean tresillo;
	public boolean acento;

	// A note made by a fling keeps the positions of the first and last arcs flung.
	public boolean fling;
	public PointF flingPointA;
	public PointF flingPointB;
}
