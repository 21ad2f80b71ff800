/*
 * Shows a static high-score screen and returns to a menu screen on a key press. The score array is
 * fetched from the midlet once, in the constructor, so later score changes appear only on a newly
 * built canvas. paint draws a three-ring frame, a title block, the first five scores and a footer
 * line.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class HighScoreCanvas  extends FullCanvas {
  private mobiQixMidlet midlet = null;
  private MenuScreen nextScreen;
  private long[] scores;

  public HighScoreCanvas(mobiQixMidlet midlet, MenuScreen nextScreen) {
    this.midlet = midlet;
    this.nextScreen = nextScreen;
    // paint reads indices 0 to 4, so this array needs at least five entries.
    this.scores = midlet.getScores();
  }

  public void paint(Graphics g) {

    int w = getWidth();
    int h = getHeight();

    int borderColor1 = 0x2453EA;
    int borderColor2 = 0x247DEA;
    int fillColor = 0x526ED8;

    drawBevel(g,0,0,w,h,   borderColor1,borderColor1);
    drawBevel(g,1,1,w-1,h-1, borderColor2,borderColor2);
    drawBevel(g,2,2,w-2,h-2, 0x24A7EA,0x24A7EA);
    g.setColor(fillColor);
    g.fillRect(3,3,w-3,h-3);

    // Strings are anchored at their baseline, so each row's y is advanced by one font height
    // before drawing; the first baseline sits one line below the 3-pixel frame.
    int currentYPos = 3 + g.getFont().getHeight();
    String title = "mobiQIX";
    g.setColor(0xFFFFFF);
    g.drawString(title, w/2, currentYPos, Graphics.BASELINE|Graphics.HCENTER);
    String subTitle = "High Scores";
    currentYPos = currentYPos + g.getFont().getHeight();
    g.drawString(subTitle, w/2, currentYPos, Graphics.BASELINE|Graphics.HCENTER);
    currentYPos = currentYPos + g.getFont().getHeight();

    //draw scores
    Font f;
    f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    g.setFont(f);
    int spaceY = g.getFont().getHeight();

    // Rows use the small font's height as spacing; the title rows above used the previous font's
    // height.
    for(int i =1;i<=5;i++) {
      g.drawString(i+". " + String.valueOf(scores[i-1]),25,currentYPos, Graphics.BASELINE|Graphics.LEFT);
      currentYPos+=spaceY;
    }

    String cc = "www.gamesite.example";
    // The footer baseline sits one small-font height plus the frame width above the bottom edge.
    g.drawString(cc, w/2, h-spaceY-3, Graphics.BASELINE|Graphics.HCENTER);
  }

  static void drawBevel(Graphics g,int x1, int y1, int x2, int y2, int col1, int col2) {
    g.setColor(col1);
    g.drawLine(x1,y1,x2,y1);    //top line
    g.drawLine(x1,y1,x1,y2);    //left line
    g.setColor(col2);
    g.drawLine(x1,y2,x2,y2);    //bottom line
    g.drawLine(x2,y1,x2,y2);    //right line
  }


  public void keyPressed(int keyCode) {
    // Any key except code -11 leaves the screen.
    if (keyCode != -11) {
      midlet.show(nextScreen);
    }
  }
}
