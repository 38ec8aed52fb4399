package com.valnora;

import org.greenrobot.eventbus.EventBus;

/**
 * The static facade of the com.valnora layer: AndFrame's statics plus the event bus. Pagers with
 * Subscribe methods are registered on it while they live (see ApStatusHelper).
 */
public class AndPack extends com.andframe.$ {

    public static EventBus event() {
        return EventBus.getDefault();
    }
}
