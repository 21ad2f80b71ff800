/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves: only the members
 * this game calls, on top of MIDP 2.0.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * A Canvas that covers the whole screen.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
