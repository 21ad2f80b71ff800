/*
 * Walks the menu the MIDlet shows after its splash. Setup leaves the splash with key 5 and keeps
 * the MenuScreen; each test picks an item with Emulator.choose, checks the screen it opens and
 * goes back, expecting the same menu instance to return. Name order puts destroyApp in y and Exit
 * in z after the menu tests, which need a live MIDlet. Forms are read through their first
 * StringItem and left through their private backCommand.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Jobs 1 to 6 and 14: start, the menu, the screens it opens, and the close. Exit ends the MIDlet,
 * so it runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MidletTest {
    private static mobiQixMidlet midlet;
    private static MenuScreen menu;

    @BeforeClass
    public static void startAndLeaveTheSplash() {
        midlet = Emulator.start();
        SplashCanvas splash = Emulator.shown(SplashCanvas.class);
        splash.keyPressed(SplashCanvas.KEY_NUM5);
        menu = Emulator.shown(MenuScreen.class);
    }

    @Test
    public void a_startShowsTheMenuWithItsFiveItems() {
        String[] items = {"New Game", "Instructions", "High Scores", "About", "Exit"};
        assertEquals(items.length, menu.size());
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], menu.getString(i));
        }
    }

    @Test
    public void b_instructionsShowTheHelpAndGoBack() {
        Emulator.choose(menu, "Instructions");
        InstructionsForm form = Emulator.shown(InstructionsForm.class);
        assertTrue(text(form).contains("2,4,6 and 8"));
        back(form);
    }

    @Test
    public void c_aboutShowsTheVersionFromTheDescriptorAndGoesBack() {
        Emulator.choose(menu, "About");
        AboutForm form = Emulator.shown(AboutForm.class);
        // The text is passed as the failure message, so a failure shows what the About screen
        // said.
        assertTrue(text(form), text(form).startsWith("mobiQix (1.0.0) Written by"));
        back(form);
    }

    @Test
    public void d_highScoresShowTheStoredScoresAndAnyKeyButMinus11GoesBack() {
        Emulator.choose(menu, "High Scores");
        HighScoreCanvas canvas = Emulator.shown(HighScoreCanvas.class);
        assertEquals("[0, 0, 0, 0, 0]", java.util.Arrays.toString((long[]) Emulator.get(canvas, "scores")));
        // Key -11 must leave the canvas shown; one pause gives any screen change time to happen
        // before the check, and key 0 then returns to the menu.
        canvas.keyPressed(-11);
        Emulator.pause();
        assertSame(canvas, Display.getDisplay(midlet).getCurrent());
        canvas.keyPressed(HighScoreCanvas.KEY_NUM0);
        Emulator.shown(MenuScreen.class);
    }

    @Test
    public void y_destroyAppClosesTheRecordStore() throws Exception {
        // The store is reached through the MIDlet's scores field and then that object's store
        // field.
        RecordStore store = (RecordStore) Emulator.get(Emulator.get(midlet, "scores"), "store");
        // destroyApp is called through the bridge's MIDletAccess, the way the runtime calls it.
        MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        try {
            store.getNumRecords();
            fail("the record store is still open");
        } catch (RecordStoreNotOpenException expected) {
            // closed
        }
    }

    @Test
    public void z_exitEndsTheMidlet() {
        Emulator.choose(menu, "Exit");
        // Once the MIDlet has ended, the bridge holds no context for it.
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }

    private static String text(Form form) {
        return ((StringItem) form.get(0)).getText();
    }

    private static void back(Form form) {
        // The form's back command must be of type BACK; commandAction is called directly on the
        // form as its own listener, and the same menu must come back.
        Command back = (Command) Emulator.get(form, "backCommand");
        assertEquals(Command.BACK, back.getCommandType());
        ((javax.microedition.lcdui.CommandListener) form).commandAction(back, form);
        assertSame(menu, Emulator.shown(MenuScreen.class));
    }
}
