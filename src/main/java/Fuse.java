/*
 * Animates an enemy drawn as a trail of ten line segments. The newest segment, slot 9, wanders by
 * random steps inside the territory while avoiding the player's path, and each move blacks out the
 * oldest segment and shifts the rest down. startBurst swaps the trail for an explosion, which
 * moveAndDraw advances until it ends and stops the fuse. Callers place the fuse with resetPoints
 * and must call setTerritory before moving it, because moveAndDraw reads the territory.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

class Fuse {
	private int x1s[], y1s[], x2s[], y2s[];
	private boolean step1Chosen, step2Chosen, running;
	private ExplosionEffect burst;
	private Area territory;
	private int step1X, step1Y, step2X, step2Y;
	private Polygon2 path;
	private Random random;
	private int color;

	boolean hitsPath(Polygon2 testPath) {
		if (running) {
			int i = 0;
			do {
				if (testPath.intersects(x1s[i], y1s[i], x2s[i], y2s[i]))
					return true;
			} while (++i < 10);
		}

		return false;
	}

	void startBurst(Graphics g) {
		if (running && burst == null) {
			eraseTrail(g);
			burst = new ExplosionEffect(
					g, (x1s[9] + x2s[9]) / 2, (y1s[9] + y2s[9]) / 2, 106, 66);
		}
	}

	/**
	 * Stays true while the explosion plays, unlike isAlive.
	 */
	boolean isRunning() {
		return running;
	}

	void moveAndDraw(Graphics g) {
		if (!running)
			return;

		int i = 0, newX1 = 0, newY1 = 0, newX2 = 0, newY2 = 0;

		if (burst != null) {
			if (burst.advance(g, 6)) {
				burst = null;
				running = false;
			}

			return;
		}

		g.setColor(GameCanvas.COLOR_BLACK);
		g.drawLine(x1s[0], y1s[0], x2s[0], y2s[0]);

		i = 0;
		do {
			x1s[i] = x1s[i + 1];
			y1s[i] = y1s[i + 1];
			x2s[i] = x2s[i + 1];
			y2s[i] = y2s[i + 1];
		} while (++i < 9);

		i = 0;
		do {
			if (!step1Chosen) {

				while ((step1X = (Math.abs(random.nextInt()) % 10) - 5) == 0) ;
				while ((step1Y = (Math.abs(random.nextInt()) % 10) - 5) == 0) ;
				// Each step is drawn from -5..4, and zero is redrawn. nextInt may be negative, so
				// the remainder here spans -9..9, and any negative value also keeps the step for
				// later frames.
				step1Chosen = (random.nextInt() % 10) < 2;
			}

			newX1 = x1s[9] + step1X;
			newY1 = y1s[9] + step1Y;

			if (!step2Chosen) {
				while ((step2X = (Math.abs(random.nextInt()) % 10) - 5) == 0) ;
				while ((step2Y = (Math.abs(random.nextInt()) % 10) - 5) == 0) ;
				step2Chosen = (random.nextInt() % 10) < 2;
			}

			newX2 = x2s[9] + step2X;
			newY2 = y2s[9] + step2Y;

			// A rejected candidate clears both flags to force fresh steps. After 50 rejections,
			// the last candidate is used anyway.
			if (path != null && path.intersects(newX1, newY1, newX2, newY2)) {
				step1Chosen = step2Chosen = false;

			} else if (territory.intersects(newX1, newY1, newX2, newY2) ||
					!territory.isValidCell(newX1, newY1)) {
				step1Chosen = step2Chosen = false;

			} else
				break;
		} while (++i < 50);



		x1s[9] = newX1;
		y1s[9] = newY1;
		x2s[9] = newX2;
		y2s[9] = newY2;

		g.setColor(color);
		g.drawLine(x1s[9], y1s[9], x2s[9], y2s[9]);
	}

	void setRunning(Graphics g, boolean nowRunning) {
		if (burst != null) {
			burst.eraseAll(g);
			burst = null;
		}

		if (nowRunning == false && running)
			eraseTrail(g);

		running = nowRunning;
	}

	int getHeadCell() {
		return GameCanvas.packPoint(x1s[9], y1s[9]);
	}

	void setPath(Polygon2 poly) {
		path = poly;
	}

	void resetPoints(int x1, int y1, int x2, int y2) {
		int i = 0;
		do {
			x1s[i] = x1;
			y1s[i] = y1;
			x2s[i] = x2;
			y2s[i] = y2;
		} while (++i < 10);
	}

	void setTerritory(Area contour) {
		territory = contour;
	}

	boolean isAlive() {
		return running && burst == null;
	}

	/**
	 * Starts out running with every slot at -1, so resetPoints is needed to place it.
	 */
	Fuse(int col) {
		color = col;
		x1s = new int[10];
		y1s = new int[10];
		x2s = new int[10];
		y2s = new int[10];

		int i = 0;
		do {
			x1s[i] = y1s[i] = x2s[i] = y2s[i] = -1;
		} while (++i < 10);

		step1Chosen = step2Chosen = false;
		running = true;
		burst = null;
		random = new Random(System.currentTimeMillis());
	}

	void eraseTrail(Graphics g) {
		g.setColor(GameCanvas.COLOR_BLACK);

		int i = 0;
		do {
			g.drawLine(x1s[i], y1s[i], x2s[i], y2s[i]);
		} while (++i < 10);
	}
}
