import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * A menu for the user's choices before or after gameplay.
 */
public class MenuScreen extends List implements CommandListener
{  /** Reference to the MIDlet for access to its
         screens/forms. */
   private mobiQixMidlet midlet = null;

   /**
    * Defines items on the menu and accepts commands.
    * @param title -- The title.
    * @param listType -- Integer describing the type of list to draw.
    * @param midlet -- Reference to the MIDlet for access to its
               screens/forms.
    */
   public MenuScreen(String title, int listType, mobiQixMidlet midlet)
   {  super(title, listType);
      // Items are added here, so the list is complete once constructed. Each further setup call
      // appends the five items again.
      setup(midlet);
   }

   /**
    * Sets the listener and adds the menu items.
    * @param midlet -- Reference to the MIDlet for access to its
               screens/forms.
    */
   public void setup(mobiQixMidlet midlet)
   {  this.midlet = midlet;
      // Set the listener.
      this.setCommandListener(this);
      // Add available options.
      this.append("New Game", null);
      this.append("Instructions", null);
      this.append("High Scores", null);
      this.append("About", null);
      // These labels also act as command keys: commandAction compares these exact strings.
      this.append("Exit", null);
   }

   /**
    * Directs action depending upon user's chosen command.
    * @param c -- Command pressed.
    * @param d -- Displayable object that was processed.
    */
   public void commandAction(Command c, Displayable d)
   {  // Query the transient selection from this list.
      List current = (List)d;
      // Dispatch goes by label text rather than index, so reordering the items keeps each choice
      // working.
      String message = current.getString(current.getSelectedIndex());
      // Handle the selected item.
      if (message.equals("New Game"))
      {  midlet.startGame();
      }
      else if (message.equals("Instructions"))
      {  InstructionsForm instructions =
            new InstructionsForm(midlet, this);
         // This menu is passed to each sub-screen it opens.
         midlet.show(instructions);
      }
      else if (message.equals("High Scores"))
      {  midlet.show(new HighScoreCanvas(midlet, this));
      }
      else if (message.equals("About"))
      {  AboutForm about = new AboutForm(midlet, this);
         midlet.show(about);
      }
      else if (message.equals("Exit"))
      {  midlet.notifyDestroyed();
      }
   }
}
