/*
 * Drives iCameraMIDlet through each of its user jobs on the fresh emulator that PhoneTest starts
 * before every test. Each test reaches a screen through Phone's menu helpers, acts with press,
 * choose, type or date, then checks the screen shown and the bytes left in the record stores, read
 * through Phone.stored and Phone.storedText under the key Phone.key builds for a day. The sending
 * test also starts an UploadServer on a free local port, saves it in Preferences, and reads back
 * the files it writes into the rule's temporary folder.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** One short test a job of the photo diary, each from the main menu. */
public class JobsTest extends PhoneTest {

    @Test
    public void startsOnTheMainMenuAndExitEndsIt() throws Exception {
        List menu = (List) phone.current();
        assertEquals("iPhotoDiary options: ", menu.getTitle());
        assertEquals(3, menu.size());
        assertEquals("Photo Diary", menu.getString(0).trim());
        assertEquals("Send WordPhoto", menu.getString(1).trim());
        assertEquals("Preferences", menu.getString(2).trim());
        phone.pressOnly("Exit");
        // Exit ends the MIDlet and with it the event thread, so pressOnly does not wait on that
        // thread; the test instead polls, for up to fifteen seconds, until the emulator's current
        // MIDlet is no longer this one.
        phone.waitFor("the end", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != phone.midlet);
    }

    @Test
    public void takesAndSavesTodaysPhoto() throws Exception {
        phone.choose("Photo Diary");
        phone.choose("Add Photo Diary");
        phone.choose("Add Photo");
        assertTrue(phone.current() instanceof VideoCanvas);
        assertTrue(Phone.hasCommand(phone.current(), "Capture"));
        phone.press("Capture");
        Displayable shown = phone.current();
        assertTrue(shown instanceof ImageDisplay);
        assertTrue(Phone.hasCommand(shown, "Gray Effect"));
        // Nothing is stored under today's key before Save, so the check after Save shows that Save
        // itself writes the record.
        assertNull(Phone.stored("db_Image17", Phone.key(today)));
        phone.press("Save");
        byte[] photo = Phone.stored("db_Image17", Phone.key(today));
        assertNotNull(photo);
        Image shownImage = ((ImageDisplay) shown).getImageUsingByte();
        // Decoding the stored bytes gives an image as wide as the one on screen, which ties the
        // record to the captured picture.
        assertEquals(shownImage.getWidth(), Image.createImage(photo, 0, photo.length).getWidth());
    }

    @Test
    public void grayEffectPaintsTheLargestChannel() throws Exception {
        phone.choose("Photo Diary");
        phone.choose("Add Photo Diary");
        phone.choose("Add Photo");
        phone.press("Capture");
        ImageDisplay photo = (ImageDisplay) phone.current();
        Image source = photo.getImageUsingByte();
        int w = source.getWidth(), h = source.getHeight();
        int[] before = Phone.pixels(source, w, h);
        phone.press("Gray Effect");
        GrayProcessing gray = (GrayProcessing) phone.current();
        int[] after = Phone.pixels(Phone.painted(gray), w, h);
        for (int i = 0; i < before.length; i++) {
            // The largest of the red, green and blue bytes; for a pixel 0x336699 that is 0x99.
            int max = Math.max((before[i] >> 16) & 0xFF, Math.max((before[i] >> 8) & 0xFF, before[i] & 0xFF));
            // Multiplying by 0x010101 copies that byte into all three channels, so 0x99 gives
            // 0x999999; the mask drops the alpha byte from the painted pixel.
            assertEquals(max * 0x010101, after[i] & 0xFFFFFF);
        }
        phone.press("Cancel");
        // Cancel returns to the very same ImageDisplay object, not a new one.
        assertTrue(phone.current() == photo);
    }

    @Test
    public void writesTodaysText() throws Exception {
        phone.addText("Sunny walk by the river");
        assertEquals("Sunny walk by the river", Phone.storedText(Phone.key(today)));
    }

    @Test
    public void displaysADayWithPhotoAndText() throws Exception {
        phone.captureAndSave();
        phone.toMainMenu();
        phone.addText("Lunch at noon");
        phone.toMainMenu();
        phone.openDiaryDate("Display Photo Diary", today);
        Form shown = (Form) phone.current();
        assertTrue(shown instanceof LDisplayTextImage);
        assertEquals("Lunch at noon", shown.getTicker().getString());
    }

    @Test
    public void editsADaysText() throws Exception {
        Calendar lastWeek = Phone.day(Calendar.DATE, -7);
        phone.openDiaryDate("Edit Text Diary", lastWeek);
        TextBox text = (TextBox) phone.current();
        // A day with no record opens an empty text box.
        assertEquals("", text.getString());
        phone.type("Written later");
        phone.press("Save");
        assertEquals("Written later", Phone.storedText(Phone.key(lastWeek)));
    }

    @Test
    public void removesADay() throws Exception {
        phone.addText("To be removed");
        phone.toMainMenu();
        phone.openDiaryDate("Remove Diary Record", today);
        // The first OK only asks for confirmation; nothing is deleted until the alert is dismissed
        // and OK is pressed again.
        assertTrue(phone.alert().startsWith("Are you sure"));
        phone.dismiss();
        phone.press("OK - Select");
        assertEquals("Record has been successfully deleted", phone.alert());
        assertNull(Phone.storedText(Phone.key(today)));
    }

    @Test
    public void keepsPreferences() throws Exception {
        phone.savePreferences("example.org/up", "anna");
        assertTrue(phone.current() instanceof List);
        phone.choose("Preferences");
        Form prefs = (Form) phone.current();
        assertEquals("example.org/up", ((TextField) prefs.get(0)).getString());
        assertEquals("anna", ((TextField) prefs.get(1)).getString());
    }

    @Test
    public void sendsADaysEntryToTheWebsite() throws Exception {
        // Port 0 lets the system pick a free port; the port actually bound is read back from the
        // server's address when the website is saved.
        HttpServer server = UploadServer.start(0, folder.getRoot());
        try {
            byte[] photo = phone.captureAndSave();
            phone.toMainMenu();
            phone.addText("Sent from the phone");
            phone.toMainMenu();
            phone.savePreferences("localhost:" + server.getAddress().getPort() + "/upload", "anna");
            phone.sendDay(today);
            phone.press("Start sending");
            assertEquals("Data has been successfully uploaded to the web", phone.uploadAnswer());
            // A fresh server numbers uploads from one, so this first upload lands in upload-1.jpg
            // and must equal the saved photo byte for byte.
            assertArrayEquals(photo, Files.readAllBytes(new File(folder.getRoot(), "upload-1.jpg").toPath()));
            String fields = new String(Files.readAllBytes(new File(folder.getRoot(), "upload-1.txt").toPath()), "UTF-8");
            // The fields text is passed as the failure message, so a mismatch shows what the
            // server wrote.
            assertTrue(fields, fields.contains("login: anna\n") && fields.contains("text: Sent from the phone\n"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
