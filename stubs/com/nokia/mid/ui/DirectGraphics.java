/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves: only the members
 * this game calls, on top of MIDP 2.0.
 */
package com.nokia.mid.ui;

/**
 * Polygon drawing in an ARGB colour; the Graphics' own colour is left as it was.
 */
public interface DirectGraphics {

    /** Draws the lines between consecutive points; the last point is not joined to the first. */
    void drawPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);

    /** Fills the polygon, edges included. */
    void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
