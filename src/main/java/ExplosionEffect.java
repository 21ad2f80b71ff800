import javax.microedition.lcdui.Graphics;

/**
 * Explosion animation shown when the player loses a life.
 *
 * <p>
 * Four copies of a sprite move diagonally outward from the point of
 * impact. Their offset from the center grows by one each time the frame
 * counter passes 30, and the animation ends once the accumulated offsets
 * exceed the limit computed from the screen size.
 */
class ExplosionEffect {

    /**
     * The four sprite pieces moving outward.
     */
    private Sprite bottomRightPiece; // Bottom right, x+step, y +step
    private Sprite topLeftPiece; // Top left, x-step, y-step
    private Sprite bottomLeftPiece; // Bottom left, x-step, y+step
    private Sprite topRightPiece;// Top right, x+step, y-step

    /** Common anchor point for the sprite pieces. */
    private int centerX, centerY;

    /** Limit for the accumulated radius at which the animation finishes. */
    private int maxRadius;

    /** Sum of all steps taken so far. */
    private int radius;

    /** Counter that raises the step every time it passes 30. */
    private int frameTick;

    /** Current offset of the pieces from the center. */
    private int step;

    /**
     * Creates the explosion at (x, y) and draws all four pieces there.
     */
    ExplosionEffect(Graphics g, int x, int y, int maxX, int maxY) {
        bottomRightPiece = new Sprite(4);
        topLeftPiece = new Sprite(4);
        bottomLeftPiece = new Sprite(4);
        topRightPiece = new Sprite(4);

        centerX = x;
        centerY = y;
        // This is seven times the largest distance from the centre to any edge: centre (30, 40) on
        // 128 by 160 gives 7 * 120 = 840.
        maxRadius = 7 * Math.max(Math.max(centerX, maxX - centerX), Math.max(centerY, maxY - centerY));
        radius = 0;
        step = 0;
        frameTick = 0;

        bottomRightPiece.drawAt(g, centerX, centerY);
        topLeftPiece.drawAt(g, centerX, centerY);
        bottomLeftPiece.drawAt(g, centerX, centerY);
        topRightPiece.drawAt(g, centerX, centerY);
    }

    /**
     * Erases all four active sprite pieces from the canvas.*/

    void eraseAll(Graphics g) {
        bottomRightPiece.eraseSprite(g);
        topLeftPiece.eraseSprite(g);
        bottomLeftPiece.eraseSprite(g);
        topRightPiece.eraseSprite(g);
    }

    /**
     * Steps the explosion outward by one frame.
     * @param g         graphics context used for all rendering
     * @param delta     amount added to the frame counter
     * @return {@code true} when the explosion has reached {@code maxRadius} and
     *         all sprites have been removed; {@code false} while still growing
     */
    boolean advance(Graphics g, int delta) {

        // Once past the limit, every call erases the pieces and returns true.
        if (radius > maxRadius) {
            eraseAll(g);
            return true;
        }
        // With delta 2 the counter passes 30 on the 16th call, so the step stays 0 for the first
        // 15 calls and then grows by one every 16 calls.
        if ((frameTick += delta) > 30) {
            frameTick = 0;
            step++;
        }
        // radius is the sum of all steps, not the current offset, so it grows faster as the pieces
        // spread.
        radius += step;
        bottomRightPiece.drawAt(g, centerX + step, centerY + step);
        topLeftPiece.drawAt(g, centerX - step, centerY - step);
        bottomLeftPiece.drawAt(g, centerX - step, centerY + step);
        topRightPiece.drawAt(g, centerX + step, centerY - step);

        return false;
    }
}
