/*
 * Shows a one-item About form naming the game and the version read from the application's
 * MIDlet-Version attribute. When Back is pressed it hands the display back to the menu screen it
 * was opened from.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class AboutForm extends Form implements CommandListener
{
    private Command backCommand = new Command("Back", Command.BACK, 2);
    
    private mobiQixMidlet midlet = null;
    private MenuScreen returnScreen = null;
    private String version;
   
    public AboutForm(mobiQixMidlet AppMIDlet, MenuScreen previous)
    {
        super("About");
    	midlet = AppMIDlet;
    	returnScreen = previous;
        
    	version = AppMIDlet.getAppProperty( "MIDlet-Version" );
    	
        this.addCommand(backCommand);
        this.setCommandListener(this);
        this.append("mobiQix (" + version + ") Written by www.studio.example");
        // Its back to the main menu when you have read that :)
    }
    
     public void commandAction(Command c, Displayable d) 
     {
         // Only the Back command is acted on. midlet.show puts returnScreen back on the display.
         if (c == backCommand)
		{
			midlet.show(returnScreen);
		}
     }
}
