/*
 * Shows the game's rules as one text item on a form titled Instructions. When the user picks Back,
 * it returns the display to the menu screen it was opened from.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class InstructionsForm extends Form implements CommandListener
{
    /**
     * A BACK-type command with priority 2, so the device decides where it appears.
     */
    private Command backCommand = new Command("Back", Command.BACK, 2);
    
    private mobiQixMidlet midlet = null;
    private MenuScreen returnScreen = null;

    /**
     * Keeps the midlet and the previous menu screen, so commandAction can hand control back to
     * that same screen.
     */
    public InstructionsForm(mobiQixMidlet AppMIDlet, MenuScreen previous)
    {
        super("Instructions");
    	midlet = AppMIDlet;
    	returnScreen = previous;
        
        this.addCommand(backCommand);
        // The form is its own listener, so commandAction below receives the Back press.
        this.setCommandListener(this);
        // The whole text is a single string item that the form wraps and scrolls. The keys it
        // names are text only and are not tied to any handling in this class.
        this.append("The object of the game is to use your marker to "
                + "partition off segments of the screen. While you are "
                + "plotting these segments, you must avoid mobiQIX, Sparx "
                + "and the dreaded Fuse. To complete a screen, you must "
                + "reach or exceed a threshold percentage of that screen. "
                + "mobiQIX roams erratically around the interior of the screen. "
                + "Sparx patrol the borders and the lines which you have drawn. "
                + "If you hesitate or draw yourself into a corner, you'll get zapped "
                + "by the Fuse, who also travels along the path you have drawn. "
                + "If you run into any of these foes, you lose a life. "
                + "You control the red and blue diamond-shaped marker "
                + "to draw lines which are called Stix. " 
				+ "When you enclose a segment, these lines become "
                + "your new bordering territory. You control the marker with the keypad "
                + "directional controls or 2,4,6 and 8. Use Fire button, 1 or 7 to set fast draw mode "
                + "or use buttons 3 or 9 to set slow draw mode. " 
				+ "An"
                + " area claimed by fast draw scores less points "
                + "than one claimed in slow draw mode. Strategy is a key element in this game. "
                + "Read the accompanying full manual for further detailed instructions.");
        
    }
    
     public void commandAction(Command c, Displayable d) 
     {
         if (c == backCommand)
		{
			midlet.show(returnScreen);
		}
     }
}
