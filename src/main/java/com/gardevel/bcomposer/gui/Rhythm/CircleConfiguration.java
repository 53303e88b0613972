/*
 * Holds a signature size and seven note counts in public int fields, which callers fill through
 * the eight-argument constructor or set directly.
 */
package com.gardevel.bcomposer.gui.Rhythm;

public class CircleConfiguration{
	
	public int cant_redondas, cant_blancas, cant_negras, cant_corcheas, 
		   cant_semicorcheas, cant_fusas, cant_semifusas, signature_size;

	/**
	 * Leaves every field at Java's default of zero.
	 */
	public CircleConfiguration(){
		
	}
	
	public CircleConfiguration(int signature, int redondas, int blancas, 
			int negras, int corches, int semicorches, 
			int fusas, int semifusas){
		
		this.cant_redondas = redondas;
		this.cant_blancas = blancas;
		this.cant_negras = negras;
		this.cant_corcheas = corches;
		this.cant_semicorcheas = semicorches;
		this.cant_fusas = fusas;
		this.cant_semifusas = semifusas;
		this.signature_size =  signature;
	}
	
}
