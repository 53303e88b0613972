package com.gardevel.bcomposer.gui.Rhythm.listener;

import com.gardevel.bcomposer.gui.Rhythm.model.ArcView;

/**
 * La clase TunerListener es una interfaz, que contiene funciones callbacks que ayudan a
 * la reaccion de la clase padre al evento que se haya capturado de otra clase hijo.
 *
 */
public interface TunerListener {
    /**
     * Each callback gets the ArcView the caller passes; the interface holds no state of its own.
     */
    public void onSelectNote(ArcView arc);

    public void onFligNote(ArcView arcView);

    public void onMoveNote(ArcView arcView);
}
