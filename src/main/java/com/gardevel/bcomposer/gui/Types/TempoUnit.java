/*
 * Tempo units; CircleView draws a ring for each except NEGRA_PUNTILLO.
 */
package com.gardevel.bcomposer.gui.Types;

public enum TempoUnit {
	REDONDA, BLANCA, NEGRA, CORCHEA, SEMICORCHEA, FUSA, SEMIFUSA, NEGRA_PUNTILLO
}
