/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), which no registry serves: only the members
 * this game calls, on top of MIDP 2.0.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

    /**
     * Returns a DirectGraphics that draws on g.
     */
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawPolygon(int[] xs, int xOffset, int[] ys, int yOffset, int n, int argb) {
                int previous = g.getColor();
                g.setColor(argb & 0xFFFFFF);
                for (int i = 1; i < n; i++) {
                    g.drawLine(xs[xOffset + i - 1], ys[yOffset + i - 1], xs[xOffset + i], ys[yOffset + i]);
                }
                g.setColor(previous);
            }

            public void fillPolygon(int[] xs, int xOffset, int[] ys, int yOffset, int n, int argb) {
                int previous = g.getColor();
                g.setColor(argb & 0xFFFFFF);
                int top = Integer.MAX_VALUE, bottom = Integer.MIN_VALUE;
                for (int i = 0; i < n; i++) {
                    top = Math.min(top, ys[yOffset + i]);
                    bottom = Math.max(bottom, ys[yOffset + i]);
                }
                int[] crossings = new int[n];
                for (int y = top; y <= bottom; y++) {
                    // Even-odd scan line: the x where each edge crosses y (half-open in y), sorted.
                    int found = 0;
                    for (int i = 0, j = n - 1; i < n; j = i++) {
                        int x1 = xs[xOffset + j], y1 = ys[yOffset + j];
                        int x2 = xs[xOffset + i], y2 = ys[yOffset + i];
                        if ((y1 <= y) != (y2 <= y)) {
                            int x = x1 + (y - y1) * (x2 - x1) / (y2 - y1);
                            int k = found++;
                            for (; k > 0 && crossings[k - 1] > x; k--) {
                                crossings[k] = crossings[k - 1];
                            }
                            crossings[k] = x;
                        }
                    }
                    for (int k = 0; k + 1 < found; k += 2) {
                        g.drawLine(crossings[k], y, crossings[k + 1], y);
                    }
                }
                // The outline, closing edge included, so edges on the boundary are filled too.
                drawPolygon(xs, xOffset, ys, yOffset, n, argb);
                g.drawLine(xs[xOffset + n - 1], ys[yOffset + n - 1], xs[xOffset], ys[yOffset]);
                g.setColor(previous);
            }
        };
    }
}
