/*
 * Shows a splash screen at start-up and moves to the main menu five seconds later or on the first
 * key press. The constructor builds the menu screen, loads the splash image and starts a one-shot
 * java.util.Timer. paint draws the framed background, the centred image when it loaded, a title
 * and a footer line.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class SplashCanvas extends FullCanvas {

  private Image splash;

  private Timer timer = null;
  mobiQixMidlet midlet = null;
  MenuScreen nextScreen;
  public SplashCanvas(mobiQixMidlet midlet) {
    this.midlet = midlet;
    this.nextScreen = new MenuScreen("mobiQix",List.IMPLICIT,midlet);

    try {
      // Any load failure leaves splash null, and paint then skips the image.
      splash = Image.createImage("/splash.png");
    }
    catch (Exception oops) {
      splash = null;
    }
    scheduleAdvance();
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

    if (splash != null) {
      int x = (w - splash.getWidth()) / 2;
      int y = (h - splash.getHeight()) / 2;
      g.drawImage(splash, x, y, Graphics.LEFT | Graphics.TOP);
    }

    int fontHeight = g.getFont().getHeight();
    int currentYPos = 3 + fontHeight;
    String title = "mobiQIX";
    g.setColor(0xFFFFFF);
    g.drawString(title, w/2, currentYPos, Graphics.BASELINE|Graphics.HCENTER);

    Font f;
    f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    g.setFont(f);
    String cc= "www.gamesite.example";
    // fontHeight was measured with the font in use before the small font was set, so the footer
    // offset follows that earlier font.
    g.drawString(cc, w/2, h-fontHeight-3, Graphics.BASELINE|Graphics.HCENTER);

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
    // Cancelling drops the pending task if it has not run yet, so the timer does not show the menu
    // again.
    timer.cancel();
    timer=null;
    midlet.show(nextScreen);
  }

  public void scheduleAdvance() {
    TimerTask sr = new TimerTask() {
      // Runs on the timer's own thread; cancelling here releases the timer after its single task.
      public void run(){
        timer.cancel();
        midlet.show(nextScreen);
      }
    };

    timer = new Timer();
    // Fires once, after 5000 ms.
    timer.schedule(sr,5000);

  }
}
