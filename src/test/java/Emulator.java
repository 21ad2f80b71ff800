/*
 * Boots the MIDlet in a headless MicroEmulator and gives tests ways to wait for a screen, pick a
 * menu item and read or write private fields by reflection. start must come first: it fills the
 * static midlet that shown reads, and later calls return that same instance without booting again.
 * Each wait polls every 20 ms through pause and fails with an AssertionError after 20 seconds.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet the way the phone's runtime does, in a headless MicroEmulator (once per JVM),
 * and reaches into what it shows.
 */
class Emulator {
    /**
     * Null until start has seen the MIDlet with a screen up; shown reads it, so start must have
     * run before shown is called.
     */
    private static mobiQixMidlet midlet;

    static mobiQixMidlet start() {
        if (midlet == null) {
            Headless.main(new String[] {"--appclassloader", "system", "mobiQixMidlet",
                    "--propertiesjad", "mobiQix.jad"});
            long end = System.currentTimeMillis() + 20000;
            // A current screen is awaited as well as the MIDlet itself, so that shown, which is
            // called next, finds the display already in use.
            while (midlet == null || Display.getDisplay(midlet).getCurrent() == null) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("the MIDlet did not start");
                }
                midlet = (mobiQixMidlet) MIDletBridge.getCurrentMIDlet();
                pause();
            }
        }
        return midlet;
    }

    /** Waits until the display shows a screen of the given type, and returns it. */
    static <T> T shown(Class<T> type) {
        long end = System.currentTimeMillis() + 20000;
        Displayable current;
        // isInstance is false for null, so an empty display keeps the loop waiting; the assignment
        // keeps the last screen seen for the failure message.
        while (!type.isInstance(current = Display.getDisplay(midlet).getCurrent())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("expected " + type.getName() + " but " + current + " is shown");
            }
            pause();
        }
        return type.cast(current);
    }

    /** Chooses a menu item as the phone's select key does. */
    static void choose(MenuScreen menu, String item) {
        // If no item matches, the selection is left unchanged and select acts on whatever was
        // already selected.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getString(i).equals(item)) {
                menu.setSelectedIndex(i, true);
            }
        }
        menu.commandAction(List.SELECT_COMMAND, menu);
    }

    static Object get(Object owner, String name) {
        try {
            return field(owner, name).get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object owner, String name) {
        // The nearest class that declares the name wins, so a field in a subclass hides a field of
        // the same name further up.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name);
    }

    static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
