import java.lang.Math;

/**
 * A growable point list with a bounding rect computed on demand. The fields are public, so writing
 * xs, ys or count directly leaves the cached bounds stale.
 */
class Polygon {
	public int count;
	public int xs[];
	public int ys[];
	protected Rect bounds;

	/**
	 * Constructor for a Polygon.
	 * Pre-allocate 4 points; the bounding rect is computed on demand.
	 */
	public Polygon() {
		this.count = 0;
		this.xs = new int[4];
		this.ys = new int[4];
		this.bounds = null;
	}

	/**
	 * Tests whether a point lies inside the polygon by counting edge crossings.
	 * @param x The X-coordinate of the point.
	 * @param y The Y-coordinate of the point.
	 * @return true iff the point is inside the polygon.
	 */
	public boolean containsPoint(int x, int y) {
		// Fewer than three points enclose nothing. The bounds test rejects far points before the
		// edge walk, and because Rect excludes its right and bottom edges, points at the maximum x
		// or y are rejected too.
		if (this.count > 2 && this.getBounds().contains(x, y)) {
			int hits = 0;
			int lastx = this.xs[this.count - 1];
			int lasty = this.ys[this.count - 1];
			int curx, cury;

			// Walk the edges of the polygon
			for (int i = 0; i < this.count; lastx = curx, lasty = cury, i++) {
				curx = this.xs[i];
				cury = this.ys[i];

				// A horizontal edge never crosses the horizontal ray, so it is skipped.
				if (cury == lasty) {
					continue;
				}

				int leftx;

				// The ray runs toward +x, so an edge whose right end is at or left of x cannot be
				// crossed.
				if (curx < lastx) {
					if (x >= lastx) {
						continue;
					}

					leftx = curx;

				} else {
					if (x >= curx) {
						continue;
					}

					leftx = lastx;
				}

				int test1, test2;

				// Each edge is half-open in y (lower end in, upper end out), so a vertex shared by
				// two edges is counted once.
				if (cury < lasty) {
					if (y < cury || y >= lasty) {
						continue;
					}

					// A point left of both ends is certain to cross the edge.
					if (x < leftx) {
						hits++;
						continue;
					}

					test1 = x - curx;
					test2 = y - cury;

				} else {
					if (y < lasty || y >= cury) {
						continue;
					}

					if (x < leftx) {
						hits++;
						continue;
					}

					test1 = x - lastx;
					test2 = y - lasty;
				}

				if (test1 < (test2 * (lastx - curx) / (lasty - cury))) {
					hits++;
				}
			}

			// An odd number of crossings means the point is inside.
			return (hits & 1) != 0;
		}

		return false;
	}

	/**
	 * Accessor for the bounding box of the polygon.
	 * Computes the bounds on first use.
	 * @return a Rect representing the bounds of the polygon.
	 */
	public Rect getBounds() {
		if (this.bounds == null) {
			computeBounds(this.xs, this.ys, this.count);
		}

		return this.bounds;
	}

	void computeBounds(int[] xs, int[] ys, int count) {
		int x1 = Integer.MAX_VALUE;
		int y1 = Integer.MAX_VALUE;
		int x2 = Integer.MIN_VALUE;
		int y2 = Integer.MIN_VALUE;

		// Find the extent of the polygon.
		for (int i = 0; i < count; i++) {
			int x = xs[i];
			x1 = Math.min(x1, x);
			x2 = Math.max(x2, x);

			int y = ys[i];
			y1 = Math.min(y1, y);
			y2 = Math.max(y2, y);
		}

		// Width and height are max minus min, e.g. xs from 2 to 10 gives x = 2, width = 8.
		this.bounds = new Rect(x1, y1, x2 - x1, y2 - y1);
	}

	/**
	 * Appends a point to the end of the set, growing the arrays as needed.
	 * @param x The X-coordinate of the point.
	 * @param y The Y-coordinate of the point.
	 */
	public void addPoint(int x, int y) {
		// Capacity doubles when full, e.g. 4 to 8 to 16.
		if (this.count == this.xs.length) {
			int[] p = new int[this.count * 2];

			// Copy the existing points into the set.
			System.arraycopy(this.xs, 0, p, 0, this.count);
			this.xs = p;

			p = new int[this.count * 2];
			System.arraycopy(this.ys, 0, p, 0, this.count);
			this.ys = p;
		}

		this.xs[this.count] = x;
		this.ys[this.count] = y;
		this.count++;

		// Update the bounding rect, if the user required it at some point before.
		if (this.bounds != null) {
			expandBounds(x, y);
		}
	}

	/**
	 * Widens the cached rect in place to cover (x, y). For example, x = 5 with width 10 and a new
	 * point at x = 2 gives x = 2, width 13.
	 */
	void expandBounds(int x, int y) {
		if (x < this.bounds.x) {
			this.bounds.width += this.bounds.x - x;
			this.bounds.x = x;

		} else {
			this.bounds.width = Math.max(this.bounds.width, x - this.bounds.x);
		}

		if (y < this.bounds.y) {
			this.bounds.height += this.bounds.y - y;
			this.bounds.y = y;

		} else {
			this.bounds.height = Math.max(this.bounds.height, y - this.bounds.y);
		}
	}

	/**
	 * Containment testing method for a single point.
	 * @param x The X-coordinate of the point check.
	 * @param y The Y-coordinate of the point check.
	 * @return true iff the point lies within the region half-opened by this polygon..
	 */
	public boolean isInside(int x, int y) {
		return this.containsPoint(x, y);
	}
}
