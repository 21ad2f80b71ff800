/*
 * Animates two bars that start at the top corners of a square around a centre point and close in
 * on it, moving diagonally down and inwards. update reports when the left bar reaches the centre,
 * and erases both bars at that point.
 */
import javax.microedition.lcdui.Graphics;

class Meter
{
	// Stores where the pair of meter sprites are currently located.
	private Sprite leftBar, rightBar;
	private int centerX, centerY;
	
	boolean update(Graphics g, int offset)
	{		
		if (GameCanvas.highWord(leftBar.packPosition()) >= centerX)
		{
			leftBar.eraseSprite(g);
			rightBar.eraseSprite(g);

			return true;
		
		} else
		{
			leftBar.drawPacked(g, GameCanvas.addPointOffset(
					leftBar.packPosition(), offset, offset));

			rightBar.drawPacked(g, GameCanvas.addPointOffset(
					rightBar.packPosition(), -offset, offset));

			return false;
		}
	}
	
	Meter(Graphics g, int start, int width, int height)
	{
		centerX = GameCanvas.highWord(start);
		centerY = GameCanvas.lowWord(start);
		
		int left = Math.max(centerX, width - centerX);
		int top = Math.max(centerY, height - centerY);
		
		// The radius is the largest distance from the centre to any screen edge. For example,
		// centre (30,40) on 100x80 gives 70, placing the bars at (-40,-30) and (100,-30).
		int radius = Math.max(left, top);
		
		leftBar = new Sprite(5);
		rightBar = new Sprite(6);
		leftBar.drawAt(g, centerX - radius, centerY - radius);
		rightBar.drawAt(g, centerX + radius, centerY - radius);
	}
}
