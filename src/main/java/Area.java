/*
 * Holds a claimed territory as a closed outline and provides the geometry the game needs on it:
 * cell validity, rectangle overlap tests, drawing, cutting along a drawn contour, and area
 * measurement. split cuts off the region between the outline and a contour whose two ends lie on
 * its edges. It keeps one side in this object and returns the other. traverse calls split
 * repeatedly until each piece has four points, then either draws that rectangle or adds its size
 * to the static total that computeArea resets and returns.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

class Area extends Polygon2 {
	/**
	 * Static, so all Area objects share one running sum. computeArea zeroes it, and traverse with
	 * a null canvas adds each rectangle to it.
	 */
	private static int totalArea;

	/**
	 * Returns 1 when any side of the rectangle with corners (x1,y1) and (x2,y2) meets the outline,
	 * else 2 when corner (x1,y1) is inside, else 0. The side tests run first, so a rectangle
	 * crossing the outline never gets 2.
	 */
	int intersectionKind(int x1, int y1, int x2, int y2) {
		if (this.intersects(x1, y1, x2, y1))
			return 1;
		else if (this.intersects(x2, y1, x2, y2))
			return 1;
		else if (this.intersects(x2, y2, x1, y2))
			return 1;
		else if (this.intersects(x1, y1, x1, y2))
			return 1;
		else if (this.isInsideShape(x1, y1))
			return 2;
		else
			return 0;
	}

	boolean isValidCell(int x, int y) {
		if (!this.isInside(x, y))
			return false;

		if (this.containsPoint2(x, y))
			return false;

		return true;
	}

	boolean isInsideIndex(int index) {
		return isValidCell(
				GameCanvas.highWord(index), GameCanvas.lowWord(index));
	}

	/**
	 * True where the packed point is not a cell the player may move into.
	 */
	boolean isBlockedPoint(int index) {
		return !isInsideIndex(index);
	}

	void paintPolygon(Graphics g, boolean fill, int rgb) {
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		// DirectGraphics colours are ARGB, so setting the top byte makes the colour fully opaque.
		int alpha = (rgb | 0xff000000);

		if (fill)
			dg.fillPolygon(xs, 0, ys, 0, count, alpha);

		else {
			dg.drawPolygon(xs, 0, ys, 0, count, alpha);
			g.drawLine(xs[count - 1], ys[count - 1], xs[0], ys[0]);
		}
	}

	/**
	 * Returns null with the outline untouched when either end of the contour is not found on an
	 * edge.
	 */
	Area split(Polygon2 contour) {
		int sx = contour.xs[0], sy = contour.ys[0];
		int index1 = findEdge(sx, sy);

		int ex = contour.xs[contour.count - 1];
		int ey = contour.ys[contour.count - 1];
		int index2 = findEdge(ex, ey);

		if (index1 < 0 || index2 < 0)
			return null;

		Area clip = new Area();

		// Copies the old points, because the steps below overwrite xs, ys and count while still
		// reading the old outline.
		int oldXS[] = new int[count];
		int oldYS[] = new int[count];
		int oldCount = count;

		for (int i = 0; i < oldCount; i++) {
			oldXS[i] = xs[i];
			oldYS[i] = ys[i];
		}

		// Both ends lie on one edge. The contour is turned to run the same way as that edge, so it
		// can be spliced in right after vertex index1, followed by the old vertices from index1+1
		// onward. The returned piece is the contour alone.
		if (index1 == index2) {
			if (isHorizontal(index1)) {
				if (xs[index1] < xs[(index1 + 1) % count]) {
					if (contour.xs[0] > contour.xs[contour.count - 1])
						contour.reverse();
				} else {
					if (contour.xs[0] < contour.xs[contour.count - 1])
						contour.reverse();
				}
			} else {
				if (ys[index1] < ys[(index1 + 1) % count]) {
					if (contour.ys[0] > contour.ys[contour.count - 1])
						contour.reverse();
				} else {
					if (contour.ys[0] < contour.ys[contour.count - 1])
						contour.reverse();
				}
			}

			count = index1 + 1;
			this.appendPolygon(contour);
			this.addPointsFrom(
					oldXS, oldYS, oldCount - index1 - 1, index1 + 1);

			this.simplify();

			clip.setPoints(contour.xs, contour.ys, contour.count, 0);
			clip.simplify();
			return clip;

		} else {
			// The contour is reversed along with the swap, so it still runs from edge index1 to
			// edge index2.
			if (index1 > index2) {
				contour.reverse();

				int swap = index1;
				index1 = index2;
				index2 = swap;
			}

			// Example: with oldCount 8, index1 2 and index2 5, this keeps old vertices 6,7,0,1,2
			// plus the contour, and the clip gets vertices 3,4,5 plus the reversed contour.
			this.setPoints(oldXS, oldYS, oldCount - index2 - 1, index2 + 1);
			this.addPoints(oldXS, oldYS, index1 + 1);
			this.appendPolygon(contour);
			this.simplify();

			contour.reverse();
			clip.setPoints(oldXS, oldYS, index2 - index1, index1 + 1);
			clip.addPoints(contour.xs, contour.ys, contour.count);

			clip.simplify();
			return clip;
		}
	}

	void clear() {
		if (count < 4) {
			xs = new int[4];
			ys = new int[4];
		}

		int i = 0;

		do {
			xs[i] = ys[i] = -1;
		} while (++i < 4);

		count = 4;
		closed = true;
	}

	/**
	 * Corners are added in the order (x,y), (x+width,y), (x+width,y+height), (x,y+height).
	 */
	void initRect(int x, int y, int width, int height) {
		xs = new int[1];
		ys = new int[1];
		xs[0] = x;
		ys[0] = y;
		count = 1;

		addPoint(x + width, ys[0]);
		addPoint(xs[1], y + height);
		addPoint(xs[0], ys[2]);

		closed = true;
	}

	int computeArea() {
		totalArea = 0;
		Area work = new Area();

		// Copy and decompose.
		work.copyFrom(this);
		// traverse cuts its polygon apart, so working on a copy leaves this outline intact.
		work.traverse(null, 0);

		return totalArea;
	}

	void traverse(GameCanvas canvas, int color) {
		// If the polygon is unclipped and turns at right angles meeting
		// all the interior angle conditions for a circuit, it can be bounded
		// by a single rect.
		//
		// traversing works by systematically deleting or partitioning the
		// polygon until this final state is reached, based on the traversal
		// test performed.

		int clipX = 0, clipY = 0;

		do {
			// Four points are taken as a rectangle, so opposite corners 0 and 2 give its extent.
			// For example, (2,3) and (10,7) give an 8-by-4 rect, which adds 32 when summed.
			if (count == 4) {
				int left = Math.min(xs[0], xs[2]);
				int top = Math.min(ys[0], ys[2]);
				int width = Math.max(xs[0], xs[2]) - left;
				int height = Math.max(ys[0], ys[2]) - top;

				if (canvas == null)
					totalArea += width * height;
				else
					canvas.drawRegion(new Rect(left, top, width, height), color);

				break;
			}

			// Try to deterministically determine a clippable corner.
			boolean edgeFound = false;
			int j = 0;

			// Looks for an edge j whose next vertex has a valid cell one step further in the
			// edge's direction. The loop's j++ runs once more after the match, so j % count is
			// that next vertex when the cut is built below.
			for (; !edgeFound && j < count; j++) {
				int nextj = (j + 1) % count;

				switch (getDirection(j)) {
					case DIR_RIGHT:
						if (!this.isValidCell(xs[nextj] + 1, ys[nextj]))
							break;

						edgeFound = true;
						// 32000 means no wall has been found yet. The nearest vertical edge
						// touching row clipY to the right of the corner replaces it, and that
						// gives the point the cut runs to.
						clipX = 32000;
						clipY = ys[nextj];

						for (int i = 0; i < count; i++) {
							if (isVertical(i)) {
								if (touchesEdge(i, xs[i], clipY)) {
									if (xs[i] < clipX && xs[i] > xs[nextj])
										clipX = xs[i];
								}
							}
						}

						break;

					case DIR_LEFT:
						if (!this.isValidCell(xs[nextj] - 1, ys[nextj]))
							break;

						edgeFound = true;
						clipX = -32000;
						clipY = ys[nextj];

						for (int i = 0; i < count; ++i) {
							if (isVertical(i)) {
								if (touchesEdge(i, xs[i], clipY)) {
									if (xs[i] > clipX && xs[i] < xs[nextj])
										clipX = xs[i];
								}
							}
						}

						break;

					case DIR_UP:
						if (!this.isValidCell(xs[nextj], ys[nextj] - 1))
							break;

						edgeFound = true;
						clipX = xs[nextj];
						clipY = -32000;

						for (int i = 0; i < count; ++i) {
							if (isHorizontal(i)) {
								if (touchesEdge(i, clipX, ys[i])) {
									if (ys[i] > clipY && ys[i] < ys[nextj])
										clipY = ys[i];
								}
							}
						}

						break;

					case DIR_DOWN:
						if (!isValidCell(xs[nextj], ys[nextj] + 1))
							break;

						edgeFound = true;
						clipX = xs[nextj];
						clipY = 32000;

						for (int i = 0; i < count; ++i) {
							if (isHorizontal(i)) {
								if (touchesEdge(i, clipX, ys[i])) {
									if (ys[i] < clipY && ys[i] > ys[nextj])
										clipY = ys[i];
								}
							}
						}

						break;
				}

			}

			// Split!
			Polygon2 cut = new Polygon2();

			// Hang the plumb line which extends to the nearest vertex
			// from the edge of one of the corner's ends, then the clipping
			// point from the other corner's end. (Must be *on* the edge!)
			cut.addPoint2(xs[j % count], ys[j % count]);
			cut.addPoint2(clipX, clipY);

			// Clip anything outside, and recur to clip anything inside.
			Area clipped = this.split(cut);
			// The piece that was cut off is drawn or measured recursively. This object keeps the
			// remainder, and the loop tries again on it.
			clipped.traverse(canvas, color);

		} while (true);
	}

	boolean isInsideShape(int x, int y) {
		return this.isInside(x, y);
	}
}
