import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The score store and game are built at construction; the Display is fetched on the first
 * startApp.
 */
public class mobiQixMidlet extends  MIDlet 
{
    private Display display = null;
    private GameCanvas game;
    private SplashCanvas splash = new SplashCanvas(this);
    private HighScoreStore scores = new HighScoreStore();
    
    public mobiQixMidlet()
    {
    	game = new GameCanvas(scores);
    }
    
    protected void startApp() 
    {
        // startApp runs again after a pause, so the Display is fetched and the splash shown only
        // once; a resumed MIDlet keeps the screen it had.
        if ( display == null)
        { 
            display = Display.getDisplay(this);
            this.show(splash);
        }
    }
    
    protected void pauseApp() 
    {
    }
    
    protected void destroyApp(boolean b) 
    {
    	scores.close();
        // Passing null asks for the application to go to the background.
        Display.getDisplay(this).setCurrent(null);
    }
    
    public void show(Displayable next)
    {
        display.setCurrent(next);
    }
    
    public long[] getScores()
    {
    	return scores.loadScores();
    }
    
    public void saveScores(long scoresList[])
    {
    	scores.saveScores(scoresList);
    }
    
    public void startGame()
    {
    	// Run the game on its own thread.
    	try
		{
			// Errors such as OutOfMemoryError while starting the thread shut the application down.
			new Thread(game).start();
    	}
    	catch (Error e)
		{
			// Probably out of memory
			destroyApp(false);
			this.notifyDestroyed();
		}
    	
    	show(game);
    	
    	// The splash screen is no longer needed.
    	splash = null;
    }
}
