import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
* <p>Graphical representation of the player's movement on the board.</p>
*/
class GameScreen
{  /** -- Picking a random starting position. */
   /**
    * update, finish and setBoard each switch on phase, so every one of these values has to be
    * handled in all three where it applies.
    */
   private final int stateNone = 0;
   /** -- Idle, no animation running. */
   private final int stateIdle = 1;
   /** -- Running the intro meter. */
   private final int stateIntro = 2;
   /** -- Running the explosion effect. */
   private final int stateExploding = 3;
   /** -- Creating the explosion effect. */
   private final int stateExplode = 4;
   /** -- Moving the player. */
   private final int stateMove = 5;
   /** -- Running the trail (fast mode). */
   private final int stateTrail = 6;
   /** -- Drawing the player at its position. */
   private final int stateDraw = 7;
   /** -- Sprite used to draw the player. */
   private Sprite player;
   /** -- Model of board where player moves. */
   private Area board;
   /** -- Meter animation shown when the player first appears. */
   private Meter intro;
   /** -- Effect shown when the player's position leaves the board. */
   private ExplosionEffect explosion;
   /** -- Trail animation run in fast mode. */
   private Trail tail;
   /** -- Coordinates of player. */
   private int position;
   /** -- Movement of player in x and y coordinates */
   private int direction;
   /** -- Current state of the screen. */
   private int phase;
   /** -- Animation counter advanced on each move. */
   private int tick;
   /** -- Vertical direction tried when turning. */
   private boolean clockwise;
   /** -- Whether the trail is run in fast mode. */
   private boolean fastMode;

   /**
   * Finishes the current animation and returns to idle.
   */
   void finish(Graphics g)
   {  switch (phase)
      {  case stateMove:
         case stateDraw:
            // Position becomes the sprite's last drawn centre, then that image is erased.
            position = player.packPosition();
            player.eraseSprite(g);
            break;
         case stateTrail:
            // The trail head becomes the position, its sprite is erased and the trail released.
            position = tail.getHeadIndex();
            tail.erase(g);
            tail = null;
            break;
         case stateExploding:
            explosion = null;
            break;
         case stateIntro:
            intro = null;
            break;
      }
      // Every branch, including states with no case here, ends idle, so isRunning returns false
      // afterwards.
      phase = stateIdle;
   }

   /**
   * Queries program for state of the screen.
   *
   * @return -- True unless the screen is idle.
   */
   boolean isRunning()
   {  return (phase != stateIdle);
   }

   /**
   * Advances the current animation or the player's movement.
   *
   * @param g -- The game Canvas's Graphics object.
   * @param defended -- Region the player may enter, or null.
   */
   void update(Graphics g, Polygon2 defended)
   {  switch (phase)
      {  case stateNone:
            // Random point; the turning direction is chosen at random too.
            position = GameCanvas.packPoint(
               ((new Random().nextInt() % 10) * 40),
               ((new Random().nextInt() % 10) * 40)
               );
            // nextInt() % 10 keeps the sign, so each coordinate is a multiple of 40 from -360 to
            // 360. Only a point accepted by isValidCell starts the intro.
            if (board.isValidCell(GameCanvas.highWord(position), GameCanvas.lowWord(position)))
            {  // Start the intro meter.
               intro = new Meter(g, position, 106, 66);
               phase = stateIntro;
               // The remainder ranges from -9 to 9, so this test is true for 14 of the 19 possible
               // values.
               clockwise = (new Random().nextInt() % 10) < 5;
            } // Otherwise retry on the next update.
            break;
         case stateIntro:
            // Confirm whether meter has finished "running".
            if (intro.update(g, 4))
            {  // If ready, turn off game start animation.
               intro = null;
               // Start moving to the right.
               direction = GameCanvas.packPoint(1, 0);
               phase = stateMove;
            }
            break;
         // This state lasts a single update: the effect is built once and the next update advances
         // it in stateExploding.
         case stateExplode:
            // Start explosion effect, once.
            explosion = new ExplosionEffect(g, GameCanvas.highWord(position), GameCanvas.lowWord(position), 106, 66);
            phase = stateExploding;
            break;
         case stateExploding:
            // When the effect has finished, return to idle.
            if (explosion.advance(g, 4))
            {  explosion = null;
               phase = stateIdle;
            }
            break;
         case stateMove:
            // Advance the animation counter.
            if (fastMode)
               tick = (tick + 1) % 12;
            else
               tick = (tick + 1) & 3;
            // tick counts 0 to 11 in fast mode and 0 to 3 otherwise. Here & 3 equals % 4 because
            // tick never goes negative. Reversing keeps y at 0.
            if (board.isBlockedPoint(GameCanvas.addPoints(position, direction)))
            {  // If hitting border, reverse direction of movement.
               direction = GameCanvas.packPoint(-GameCanvas.highWord(direction), 0);
            }
            else
            {  // The horizontal part, kept while a vertical step is tried.
               int along = GameCanvas.highWord(direction);
               // On every fourth column try to turn vertically.
               // x & 3 is zero for every multiple of 4, negatives included. For example, -8 & 3 =
               // 0.
               if ((GameCanvas.highWord(position) & 3) == 0)
               {  direction = GameCanvas.packPoint(0, (clockwise? 1: -1));
                  // Alternate CW and CCW as necessary
                  if (board.isBlockedPoint(GameCanvas.addPoints(position, direction)))
                  {  clockwise = !clockwise;
                     direction = GameCanvas.packPoint(along, 0);
                  }
               }
               position = GameCanvas.addPoints(position, direction);
               // Only the x part survives, so a vertical step lasts a single update.
               direction = GameCanvas.packPoint(along, 0);
            }
            // The test looks one step past the new position, and entering the defended region uses
            // up that step. A null region skips the test.
            if ((defended != null) && defended.containsEncodedPoint(GameCanvas.addPoints(position, direction)))
            {  position = GameCanvas.addPoints(position, direction);
               if (fastMode)
               {  // Hand over to the trail animation.
                  player.eraseSprite(g);
                  tail = new Trail(true, 0);
                  tail.startAtIndex(defended, position);
                  tail.setActive(true, g);
                  tail.append(board);
                  phase = stateTrail;
               }
               else
               {  phase = stateDraw;
               }
            }
            break;
         case stateTrail:
            // Continue Trail animation, once per poll.
            tick = (tick + 1) % 12;
            // position follows the trail head so that getPosition reports it.
            position = tail.getHeadIndex();
            break;
         case stateDraw:
            // Draw player's current position without redrawing area.
            player.drawPacked(g, position);
            break;
      }
   }

   /**
   * Updates the board model and reacts to the change.
   *
   * @param board  -- Definition of gameplay surface.
   */
   void setBoard(Area board)
   {  this.board = board;
      switch (phase)
      {  case stateIntro:
           case stateMove:
            // If the board no longer contains the player, start the explosion.
            if (!this.board.isInsideIndex(position))
            {  // If this was start animation, eliminate intro screen.
               // Only the meter state owns an intro to drop.
               if (phase == stateIntro) intro = null;
               phase = stateExplode;
            }
            break;
         case stateTrail:
            // In trail mode each board change is passed on to the trail.
            tail.append(board);
            break;
         case stateDraw:
        	// Probe the four neighbouring cells.
        	int oldValue = position;
        	position = GameCanvas.addPointOffset(oldValue, 1, 0);
        	if (!this.board.isInsideIndex(position))
        	{
        		position = GameCanvas.addPointOffset(oldValue, 0, 1);
        		if (!this.board.isInsideIndex(position))
        		{
        			position = GameCanvas.addPointOffset(oldValue, -1, 0);
        			if (!this.board.isInsideIndex(position))
        			{
        				position = GameCanvas.addPointOffset(oldValue, 0, -1);
        				this.board.isInsideIndex(position);
        			}
        		}
        	}
        	// Restore original position and resume moving.
        	position = oldValue;
        	// Any board change while drawing resumes movement from the same cell.
        	phase = stateMove;
            break;
      }
   }

   /**
   * Obtains coordinates of player drawing.
   *
   * @return -- Encoded index of player's X-Y cell, or -1 when not moving.
   */
   int getPosition()
   {  int index = -1;
      // The mask keeps the low 16 bits, 0 to 65535, so -1 never collides with a real index.
      if ((phase == stateMove) || (phase == stateTrail))
         index = (position & 0xFFFF);
      return index;
   }

   /**
   * Assembles graphics for level screen.
   *
   * @param mobile -- Selects fast mode and the sprite frame.
   */
   GameScreen(boolean mobile)
   {  if (mobile)
         this.player = new Sprite(0);
      else
         this.player = new Sprite(1);
      // The screen starts by picking a random position. mobile selects both fast mode and frame 0
      // instead of frame 1.
      this.phase = stateNone;
      this.fastMode = mobile;
      tick = 0;
   }
}
