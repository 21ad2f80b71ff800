import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
* <p>Encapsulates drawing and erasing of an image drawn on GameScreen.</p>
*/
class Sprite
{  /** -- Frames the sprite can draw. */
   /**
    * These are shared by every Sprite. loadImages must run before any Sprite is built, because the
    * constructor reads frames at once.
    */
   private static Image[] frames;
   /** -- Background image used to erase the sprite. */
   private static Image background;
   /** -- Current frame. */
   private int frame;
   /** -- Width of the current frame. */
   private int width;
   /** -- Height of the current frame. */
   private int height;
   /** -- Last-used position of sprite, X component. */
   private int posX = 0;
   /** -- Last-used position of sprite, Y component. */
   private int posY = 0;

   /**
   * Combines sprite's location into single coordinate point.
   *
   * @return  -- Encoded point at which image was last drawn.
   */
   int packPosition()
   {  return GameCanvas.packPoint(posX, posY);
   }

   /**
   * Draws a sprite's specified frame centered at given coordinates.
   *
   * @param g  -- The game Canvas's Graphics object.
   * @param x -- Center of the frame's horizontal position.
   * @param y -- Center of the frame's vertical position.
   * @param index -- Table index of the frame to draw.
   */
   void drawFrame(Graphics g, int x, int y, int index)
   {  frame = index;
      // Size is taken from the new frame before drawAt, so centring uses this frame's dimensions.
      width = frames[frame].getWidth();
      height = frames[frame].getHeight();
      drawAt(g, x, y);
   }

   /**
   * Draws the given frame at a packed position.
   *
   * @param g -- The game Canvas's Graphics object.
   * @param index -- Packed coordinates of target cell.
   * @param frame -- Index of the frame to draw.
   */
   void drawCell(Graphics g, int index, int frame)
   {  drawFrame(g,
         GameCanvas.highWord(index),
         GameCanvas.lowWord(index),
         frame);
   }

   /**
   * Draws the sprite centered at given coordinates.
   *
   * @param g -- The game Canvas's Graphics object.
   * @param x -- Center of the sprite's horizontal position.
   * @param y -- Center of the sprite's vertical position.
   */
   void drawAt(Graphics g, int x, int y)
   {  // If the sprite is moving, erase the old image.
      // A redraw at the same point draws over the old image without erasing it.
      if ((x != posX) || (y != posY))
         eraseSprite(g);
      // Remember the new location for the next erase.
      posX = x;
      posY = y;
      // Top-left is the centre minus half the size, with integer division. For example, width 15
      // at x 100 draws from x 93.
      g.drawImage(frames[frame], x - (width / 2), y - (height / 2), Graphics.TOP|Graphics.LEFT);
   }

   /**
   * Helper function for draw routine to show player at the place defined by combined coordinates.
   *
   * @param g -- The game Canvas's Graphics object.
   * @param position -- Packed coordinates of target position.
   */
   void drawPacked(Graphics g, int position)
   {  drawAt(g,
         GameCanvas.highWord(position),
         GameCanvas.lowWord(position));
   }

   /**
   * Creates a sprite showing the given frame.
   *
   * @param index -- Index of the initial frame.
   */
   Sprite(int index)
   {  this.frame = index;
      // An index outside frames throws ArrayIndexOutOfBoundsException.
      width = frames[frame].getWidth();
      height = frames[frame].getHeight();
   }

   /**
   * Receives the images used by all sprites.
   *
   * @param background -- Background image used for erasing.
   * @param images -- Frames to draw.
   */
   static void loadImages(Image background, Image[] images)
   {  Sprite.background = background;
      frames = images;
   }

   /**
   * Erases sprite image at its last drawn position.
   *
   * @param g -- The game Canvas's Graphics object.
   */
   void eraseSprite(Graphics g)
   {  // Erase the last-occupied area - not the area of the new drawing.
      // This uses the stored last centre and the current frame size. Before any draw posX and posY
      // are 0, so the area around the origin is restored.
      GameCanvas.drawImageClipped(g,
         posX - (width / 2),
         posY - (height / 2),
         width, height, background, 0, 0);
   }
}
