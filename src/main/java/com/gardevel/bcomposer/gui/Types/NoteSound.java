/*
 * Sounds a selected note can carry, REST among them.
 */
package com.gardevel.bcomposer.gui.Types;

public enum NoteSound {
	REST, BELL, CLAP, TOMBOURINE, SNARE, KICK, CLOSED_HAT
}
