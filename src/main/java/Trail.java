/*
 * Moves a sprite along a chain of up to 20 outline copies. The walker follows segments[0], and
 * once segments[1] contains its position, the first copy is dropped and the walker moves on to the
 * next. startAt, reset, append and setSingle replace or extend the chain, and advance moves and
 * draws the sprite each frame.
 */
import javax.microedition.lcdui.Graphics;

class Trail {
	private Polygon2 segments[];
	private PolygonWalker mover;
	private Sprite painter;
	private boolean forward, single, active;
	private int count;

	boolean isActive() {
		return active;
	}

	void setActive(boolean newActive, Graphics g) {
		if (active && !newActive && g != null)
			painter.eraseSprite(g);

		active = newActive;
	}

	boolean advance(Graphics g, int frame) {
		if (!active)
			return false;

		// Moves two units per call: forward when forward is set, backward otherwise. The result
		// is returned unchanged.
		boolean complete = forward ? mover.advance(2) : mover.retreat(2);

		if (frame >= 0)
			painter.drawCell(g, mover.locate(), frame);
		else
			painter.drawPacked(g, mover.locate());

		// Dropping segment 0 and shifting the rest keeps the walker's outline at index 0.
		// attachToIndex then places the walker on the new first outline at its current position.
		if (count > 1 && segments[1].containsEncodedPoint(mover.locate())) {
			// finished. clean up a little.
			segments[0] = null;

			for (int i = 0; i < count - 1; i++)
				segments[i] = segments[i + 1];

			segments[--count] = null;
			mover.attachToIndex(segments[0], mover.locate());
		}

		return complete;
	}

	boolean draw(Graphics g) {
		return advance(g, -1);
	}

	void startAt(Polygon2 contour, int xpos, int ypos) {
		while (count > 0)
			segments[--count] = null;

		single = false;
		segments[0] = new Polygon2();
		segments[0].copyFrom(contour);
		count = 1;
		mover.attachTo(segments[0], xpos, ypos);
	}

	void startAtIndex(Polygon2 contour, int index) {
		startAt(contour, GameCanvas.highWord(index), GameCanvas.lowWord(index));
	}

	void reset(Polygon2 contour) {
		while (count > 0)
			segments[--count] = null;

		append(contour);
	}

	void append(Polygon2 addition) {
		single = false;
		// count > 0 is checked first, so locate is never called on an empty trail. When the walker
		// already sits on the addition, the chain collapses to that outline alone.
		if (count > 0 && addition.containsEncodedPoint(mover.locate())) {
			// finished. clean up a little.
			segments[0] = new Polygon2();
			segments[0].copyFrom(addition);
			mover.attachToIndex(segments[0], mover.locate());

			while (count > 1)
				segments[--count] = null;
		}

		else if (count < 20) {
			// Additions beyond 20 outlines are not stored.
			segments[count] = new Polygon2();
			segments[count].copyFrom(addition);

			if (++count == 1)
				mover.reset(segments[0]);
		}
	}

	void setSingle(Polygon2 contour) {
		while (count > 0)
			segments[--count] = null;

		single = true;
		// The contour is stored as given rather than copied, unlike in the other setup methods.
		segments[0] = contour;
		mover.reset(segments[0]);
	}

	Trail(boolean forward, int sprite) {
		painter = new Sprite(sprite);
		mover = new PolygonWalker();
		this.forward = forward;
		count = 0;
		single = false;
		segments = new Polygon2[20];
	}

	int getHeadIndex() {
		return (active) ? (mover.locate()) : (-1);
	}

	void erase(Graphics g) {
		painter.eraseSprite(g);
	}
}
