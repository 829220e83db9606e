/*
 * Starts iCameraMIDlet headless in MicroEmulator and acts on its screens as a user would, queuing
 * every command, key press and item change onto the emulator's event thread with
 * Display.callSerially. After each action, idle waits for that thread to drain, so current()
 * returns the screen the action led to. Non-public members of Displayable, Form and Canvas are
 * reached by reflection through call. Static readers open the record stores directly to check what
 * the MIDlet wrote, and the last helpers chain these actions into the menu paths the tests share.
 */
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts iCameraMIDlet in MicroEmulator (headless, memory RMS) and acts on its
 * screens as a user does, through the emulator's event thread.
 */
class Phone {

    final MIDlet midlet;
    final Display display;

    Phone() throws Exception {
        // The MIDlet class name is the last argument; --rms memory keeps the record stores in
        // memory rather than on disk.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "iCameraMIDlet"});
        midlet = MIDletBridge.getCurrentMIDlet();
        display = Display.getDisplay(midlet);
        // The constructor returns only once the MIDlet has put its first screen on the display.
        waitFor("the main menu", () -> display.getCurrent() != null);
    }

    Displayable current() throws Exception {
        idle();
        return display.getCurrent();
    }

    /** Lets the emulator's event thread run everything queued so far. */
    void idle() throws Exception {
        // Each round queues a marker behind whatever is pending and waits for it to run; three
        // rounds give work queued by that earlier work its turn too. A marker not run within ten
        // seconds fails the test.
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            display.callSerially(done::countDown);
            if (!done.await(10, TimeUnit.SECONDS)) throw new AssertionError("event thread stuck");
        }
    }

    interface Check { boolean ok() throws Exception; }

    void waitFor(String what, Check check) throws Exception {
        // Polls every 20 ms on the test thread and fails after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    static Object call(Object target, Class<?> owner, String name, Object... args) throws Exception {
        // Looks only at methods declared on owner itself, matching name and argument count; the
        // first match in reflection order is invoked, with access forced so non-public ones can be
        // called.
        for (Method m : owner.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @SuppressWarnings("unchecked")
    static Vector<Command> commands(Displayable d) throws Exception {
        // getCommands is reached through call, so it need not be public; the cast to a Vector of
        // Command is unchecked.
        return (Vector<Command>) call(d, Displayable.class, "getCommands");
    }

    static boolean hasCommand(Displayable d, String label) throws Exception {
        for (Command c : commands(d)) if (c.getLabel().equals(label)) return true;
        return false;
    }

    /** Presses the command of that label on the current screen. */
    void press(String label) throws Exception {
        pressOnly(label);
        idle();
    }

    /** Presses it without waiting for the event thread, which stops when the MIDlet ends. */
    void pressOnly(String label) throws Exception {
        Displayable d = current();
        for (Command c : commands(d)) {
            if (c.getLabel().equals(label)) {
                // The listener is fetched from the screen and its commandAction queued on the
                // event thread, where the emulator also delivers real presses.
                CommandListener l = (CommandListener) call(d, Displayable.class, "getCommandListener");
                display.callSerially(() -> l.commandAction(c, d));
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    /** Chooses the list entry and presses "OK - Select". */
    void choose(String entry) throws Exception {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            // Entries are compared after trim, so padding around a list string does not matter.
            if (list.getString(i).trim().equals(entry)) {
                list.setSelectedIndex(i, true);
                press("OK - Select");
                return;
            }
        }
        throw new AssertionError("no entry " + entry + " in " + list.getTitle());
    }

    void type(String text) throws Exception {
        ((TextBox) current()).setString(text);
    }

    void fill(String label, String text) throws Exception {
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++) {
            // Labels must match exactly, trailing colon and space included; every matching field
            // is set, and no match changes nothing without failing.
            if (label.equals(form.get(i).getLabel())) ((TextField) form.get(i)).setString(text);
        }
    }

    /** Sets the form's DateField and tells its ItemStateListener, as the emulator does. */
    void date(Calendar day) throws Exception {
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            if (item instanceof DateField) {
                ((DateField) item).setDate(day.getTime());
                display.callSerially(() -> {
                    try {
                        // A failure is rethrown unchecked because a Runnable cannot throw checked
                        // exceptions.
                        call(form, Form.class, "fireItemStateListener", item);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                });
                // Draining after each DateField lets the MIDlet react before anything else is set.
                idle();
            }
        }
    }

    /** Presses the FIRE key on the camera screen. */
    void fire() throws Exception {
        VideoCanvas canvas = (VideoCanvas) current();
        // The key code is whatever the canvas maps to the FIRE game action, whatever the key
        // layout.
        int key = canvas.getKeyCode(javax.microedition.lcdui.Canvas.FIRE);
        display.callSerially(() -> canvas.keyPressed(key));
        idle();
    }

    /** The text of the alert on screen. */
    String alert() throws Exception {
        Displayable d = current();
        if (!(d instanceof Alert)) throw new AssertionError("no alert, but " + d + " " + d.getTitle());
        return ((Alert) d).getString();
    }

    /** Waits out the upload's wait alerts and returns the text of its answer. */
    String uploadAnswer() throws Exception {
        // Polls display.getCurrent without idling; alerts whose text contains waiting, in any
        // case, are passed over until another alert replaces them.
        waitFor("the upload's answer", () -> display.getCurrent() instanceof Alert
                && !((Alert) display.getCurrent()).getString().toLowerCase().contains("waiting"));
        return alert();
    }

    void dismiss() throws Exception {
        // Presses the first command on the current screen, whatever its label.
        press(commands(current()).get(0).getLabel());
    }

    /** Paints a Canvas into a mutable image of its size. */
    static Image painted(javax.microedition.lcdui.Canvas canvas) throws Exception {
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        // paint is looked up only among methods declared by the canvas's runtime class, and draws
        // into the image instead of the screen.
        call(canvas, canvas.getClass(), "paint", image.getGraphics());
        return image;
    }

    static int[] pixels(Image image, int width, int height) {
        // Row-major with scan length equal to width, so pixel (x, y) sits at index y * width + x.
        int[] rgb = new int[width * height];
        image.getRGB(rgb, 0, width, 0, 0, width, height);
        return rgb;
    }

    static Calendar day(int field, int amount) {
        Calendar day = Calendar.getInstance();
        day.add(field, amount);
        return day;
    }

    static String key(Calendar day) {
        // Calendar.MONTH counts from zero, so day 5 of the eleventh month of year Y gives Y *
        // 10000 + 10 * 100 + 5; stored compares this string with the one each record starts with.
        return Integer.toString(day.get(Calendar.DATE) + day.get(Calendar.MONTH) * 100 + day.get(Calendar.YEAR) * 10000);
    }

    /** The bytes stored after the key in the record of that key, or null. */
    static byte[] stored(String store, String key) throws Exception {
        // Opening with create set to true means a store the MIDlet never wrote comes back empty,
        // giving null rather than an error.
        RecordStore rs = RecordStore.openRecordStore(store, true);
        try {
            // Ids start at one and the scan runs through getNextRecordID inclusive; ids of deleted
            // records throw and are skipped.
            for (int id = 1; id <= rs.getNextRecordID(); id++) {
                byte[] record;
                try {
                    record = rs.getRecord(id);
                } catch (Exception gone) {
                    continue;
                }
                java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(record));
                // On a matching leading writeUTF key, the remaining bytes are returned whole.
                if (in.readUTF().equals(key)) {
                    byte[] rest = new byte[in.available()];
                    in.readFully(rest);
                    return rest;
                }
            }
            return null;
        } finally {
            rs.closeRecordStore();
        }
    }

    static String storedText(String key) throws Exception {
        byte[] rest = stored("db_Text17", key);
        // Text records hold a second writeUTF string after the key, decoded here from the returned
        // bytes.
        return rest == null ? null : new java.io.DataInputStream(new java.io.ByteArrayInputStream(rest)).readUTF();
    }

    // ---- the ways through the menus that the jobs share

    void openDiaryDate(String entry, Calendar day) throws Exception {
        choose("Photo Diary");
        choose(entry);
        date(day);
        press("OK - Select");
    }

    byte[] captureAndSave() throws Exception {
        choose("Photo Diary");
        choose("Add Photo Diary");
        choose("Add Photo");
        press("Capture");
        press("Save");
        // The key comes from a fresh Calendar at this moment, so this is today's record, or null
        // if Save stored nothing.
        return stored("db_Image17", key(Calendar.getInstance()));
    }

    void addText(String text) throws Exception {
        choose("Photo Diary");
        choose("Add Photo Diary");
        choose("Add Text");
        type(text);
        press("Save");
    }

    /** Saves the website and login in Preferences, from and back to the main menu. */
    void savePreferences(String website, String login) throws Exception {
        choose("Preferences");
        fill("Website : ", website);
        fill("Web Login Name: ", login);
        press("Save");
        press("Back");
    }

    /** Send WordPhoto for that day: the screen that offers "Start sending". */
    Displayable sendDay(Calendar day) throws Exception {
        choose("Send WordPhoto");
        date(day);
        press("OK - Select");
        return current();
    }

    void toMainMenu() throws Exception {
        // Loops until the main menu list shows: alerts are dismissed, other screens left by Back,
        // or by Cancel when they have no Back; a screen with neither makes press fail rather than
        // loop.
        while (!(current() instanceof List && current().getTitle().startsWith("iPhotoDiary"))) {
            if (current() instanceof Alert) dismiss();
            else press(hasCommand(current(), "Back") ? "Back" : "Cancel");
        }
    }
}
