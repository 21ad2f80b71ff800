/**
 * A mutable rect with public fields; Polygon.expandBounds changes them in place.
 */
public class Rect {
	public int x;
	public int y;
	public int width;
	public int height;

	/**
	 * A Rect that is a duplicate of another Rect.
	 * @param copy The Rect to make a duplicate of.
	 */
	public Rect(Rect copy) {
		this(copy.x, copy.y, copy.width, copy.height);
	}

	/**
	 * Constructor of a default Rect.
	 */
	public Rect() {
		this(0, 0, 0, 0);
	}

	/**
	 * Constructor of a Rect from 4 quantities.
	 * @param x The X component of the upper-left point of the Rect.
	 * @param y The Y component of the upper-left point of the Rect.
	 * @param dx The width of the Rect.
	 * @param dy The height of the Rect.
	 */
	public Rect(int x, int y, int dx, int dy) {
		this.x = x;
		this.y = y;
		this.width = dx;
		this.height = dy;
	}

	/**
	 * Rect construction from a width and height at the origin.
	 * @param dx The width offset from 0,0
	 * @param dy The height offset from 0,0
	 */
	public Rect(int dx, int dy) {
		this(0, 0, dx, dy);
	}

	/**
	 * @return the X coordinate of the Rect.
	 */
	public int getX() {
		return this.x;
	}

	/**
	 * @return the Y coordinate of the Rect.
	 */
	public int getY() {
		return this.y;
	}

	/**
	 * @return the width of the Rect.
	 */
	public int getWidth() {
		return this.width;
	}

	/**
	 * @return the height of the Rect.
	 */
	public int getHeight() {
		return this.height;
	}

	/**
	 * Rect interior point containment method.
	 * @param x The X-component of the test point.
	 * @param y The Y-component of the test point.
	 * @return true iff the test point lies within (x,y)-biased (x+width,y+height)
	 */
	public boolean contains(int x, int y) {
		return containsPoint(x, y);
	}

	/**
	 * Half-open: the left and top edges are included, the right and bottom excluded. For example,
	 * x = 2 with width 8 contains 2 through 9 but not 10. A zero or negative size contains
	 * nothing.
	 */
	public boolean containsPoint(int x, int y) {
		return x >= this.x && x - this.x < this.width &&
				y >= this.y && y - this.y < this.height;
	}
}
