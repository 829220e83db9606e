/*
 * Checks the rules behind the jobs on a fresh emulator per test: separate keys per day and refusal
 * of future days, which screen Display opens for what a day holds, deletion only after a confirmed
 * second OK, a single warning for an unsaved capture, and the outcomes of sending. The private
 * helpers start an UploadServer on a free port and save it in Preferences, or open Send WordPhoto
 * for today and press Start sending, returning the screen sending began from so tests can check
 * the way back by identity.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The rules that the jobs rest on: dates, what Display answers, delete, save warning, sending. */
public class RulesTest extends PhoneTest {

    @Test
    public void eachDayHasItsOwnKeyAndFutureDaysAreRefused() throws Exception {
        Calendar november = Calendar.getInstance();
        // Two years back, so this record's key differs from the January day checked next.
        november.set(today.get(Calendar.YEAR) - 2, Calendar.NOVEMBER, 5);
        phone.openDiaryDate("Edit Text Diary", november);
        phone.type("Autumn");
        phone.press("Save");
        phone.toMainMenu();
        Calendar january = Calendar.getInstance();
        january.set(today.get(Calendar.YEAR) - 1, Calendar.JANUARY, 5);
        phone.openDiaryDate("Display Photo Diary", january);
        // Text saved on the November day does not show on the January day of another year with the
        // same day of month.
        assertTrue(phone.alert().startsWith("Photo and Text do not exist"));
        phone.dismiss();
        // After the alert is dismissed the date screen is back, so the date is reset there; a day
        // two months ahead is refused.
        phone.date(Phone.day(Calendar.MONTH, 2));
        phone.press("OK - Select");
        assertTrue(phone.alert().startsWith("Photo has not been taken at future date"));
    }

    @Test
    public void displayAnswersWhatTheDayHolds() throws Exception {
        Calendar yesterday = Phone.day(Calendar.DATE, -1);
        phone.openDiaryDate("Edit Text Diary", yesterday);
        phone.type("Only words");
        phone.press("Save");
        phone.toMainMenu();
        phone.openDiaryDate("Display Photo Diary", yesterday);
        // A day holding only text opens as a text box without Save, so Display does not edit.
        TextBox text = (TextBox) phone.current();
        assertEquals("Only words", text.getString());
        assertFalse(Phone.hasCommand(text, "Save"));
        phone.toMainMenu();

        phone.captureAndSave();
        phone.toMainMenu();
        phone.openDiaryDate("Display Photo Diary", today);
        Displayable photo = phone.current();
        // A day holding only a photo opens the photo screen, again without Save.
        assertTrue(photo instanceof ImageDisplay);
        assertFalse(Phone.hasCommand(photo, "Save"));
        phone.toMainMenu();

        phone.openDiaryDate("Display Photo Diary", Phone.day(Calendar.DATE, -2));
        // A day with neither photo nor text gives this alert.
        assertEquals("Photo and Text do not exist at the specified date, please select another date", phone.alert());
    }

    @Test
    public void editingADayWithAPhotoOnlyStartsFromAnEmptyText() throws Exception {
        phone.captureAndSave();
        phone.toMainMenu();
        phone.openDiaryDate("Edit Text Diary", today);
        // With only a photo stored, editing starts from an empty text, and the saved caption then
        // shows as the ticker of the combined screen.
        assertEquals("", ((TextBox) phone.current()).getString());
        phone.type("Caption");
        phone.press("Save");
        phone.toMainMenu();
        phone.openDiaryDate("Display Photo Diary", today);
        assertEquals("Caption", phone.current().getTicker().getString());
    }

    @Test
    public void grayEffectFromThePhotoAndTextScreen() throws Exception {
        phone.captureAndSave();
        phone.toMainMenu();
        phone.addText("Gray day");
        phone.toMainMenu();
        phone.openDiaryDate("Display Photo Diary", today);
        phone.press("Gray effect");
        GrayProcessing gray = (GrayProcessing) phone.current();
        // The gray image is read only after a paint, which this call forces into an off-screen
        // image.
        Phone.painted(gray);
        int w = gray.getGrayImage().getWidth(), h = gray.getGrayImage().getHeight();
        for (int p : Phone.pixels(gray.getGrayImage(), w, h)) {
            // Equal red, green and blue bytes in every pixel mean the image is gray.
            assertEquals((p >> 16) & 0xFF, p & 0xFF);
            assertEquals((p >> 8) & 0xFF, p & 0xFF);
        }
        // Cancel leads back to the photo screen, and Back from there to the photo-and-text screen.
        phone.press("Cancel");
        assertTrue(phone.current() instanceof ImageDisplay);
        phone.press("Back");
        assertTrue(phone.current() instanceof LDisplayTextImage);
    }

    @Test
    public void removingTakesTwoOksOnTheSameDate() throws Exception {
        phone.openDiaryDate("Remove Diary Record", today);
        phone.dismiss();
        phone.press("OK - Select");
        // Even with no record the confirmation comes first, and the second OK reports nothing to
        // delete.
        assertEquals("There is no record created at the specified date.  Delete operation is not continuing", phone.alert());
        phone.toMainMenu();

        phone.addText("Keep asking");
        phone.toMainMenu();
        phone.openDiaryDate("Remove Diary Record", today);
        assertTrue(phone.alert().startsWith("Are you sure"));
        phone.dismiss();
        // Moving the date away and back means the next OK asks again, and the text is still stored
        // afterwards.
        phone.date(Phone.day(Calendar.DATE, -1));
        phone.date(today);
        phone.press("OK - Select");
        assertTrue(phone.alert().startsWith("Are you sure"));
        assertEquals("Keep asking", Phone.storedText(Phone.key(today)));
        phone.dismiss();
        phone.press("OK - Select");
        assertEquals("Record has been successfully deleted", phone.alert());
        assertNull(Phone.storedText(Phone.key(today)));
    }

    @Test
    public void backAfterAnUnsavedCaptureWarnsOnce() throws Exception {
        phone.choose("Photo Diary");
        phone.choose("Add Photo Diary");
        phone.choose("Add Photo");
        // The FIRE key captures as the Capture command does.
        phone.fire();
        phone.press("Back");
        assertTrue(phone.alert().startsWith("Image has not been saved"));
        // The warning comes once: after dismissing it, a second Back leaves the photo screen for
        // AddDiary, and nothing has been stored.
        phone.dismiss();
        assertTrue(phone.current() instanceof ImageDisplay);
        phone.press("Back");
        assertTrue(phone.current() instanceof AddDiary);
        assertNull(Phone.stored("db_Image17", Phone.key(today)));
    }

    @Test
    public void sendModeOffersSendingAndBackGoesToTheMainMenu() throws Exception {
        phone.captureAndSave();
        phone.toMainMenu();
        sendModeScreen(ImageDisplay.class, "Gray Effect");
        phone.addText("Both");
        phone.toMainMenu();
        // The combined screen labels its command with a lower-case e, so the label checked differs
        // from the photo screen's.
        sendModeScreen(LDisplayTextImage.class, "Gray effect");
    }

    private void sendModeScreen(Class<?> screen, String gray) throws Exception {
        Displayable shown = phone.sendDay(today);
        assertTrue(screen.isInstance(shown));
        assertTrue(Phone.hasCommand(shown, "Start sending"));
        // In send mode the gray command is gone, Start sending is offered, and Back goes straight
        // to the main menu.
        assertFalse(Phone.hasCommand(shown, gray));
        phone.press("Back");
        assertEquals("iPhotoDiary options: ", phone.current().getTitle());
    }

    private HttpServer savePreferences(String login) throws Exception {
        // Port 0 lets the system pick a free port, read back from the server's address.
        HttpServer server = UploadServer.start(0, folder.getRoot());
        phone.savePreferences("localhost:" + server.getAddress().getPort() + "/upload", login);
        return server;
    }

    private Displayable sendToday() throws Exception {
        Displayable from = phone.sendDay(today);
        phone.press("Start sending");
        return from;
    }

    @Test
    public void aDayWithoutPhotoSendsThePlaceholder() throws Exception {
        phone.addText("No photo today");
        phone.toMainMenu();
        HttpServer server = savePreferences("anna");
        try {
            Displayable from = sendToday();
            assertEquals("Data has been successfully uploaded to the web", phone.uploadAnswer());
            // With no photo stored for the day, the upload carries the bytes of this resource
            // image.
            byte[] placeholder = Files.readAllBytes(new File("src/main/resources/Send2.jpg").toPath());
            assertArrayEquals(placeholder, Files.readAllBytes(new File(folder.getRoot(), "upload-1.jpg").toPath()));
            phone.dismiss();
            // Dismissing the answer returns to the very screen sending started from.
            assertTrue(phone.current() == from);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void uploadFailuresAreShownAndLeadBackToTheEntry() throws Exception {
        phone.addText("Nowhere to go");
        phone.toMainMenu();
        // No website has been saved yet, so the upload fails with the connection's error message.
        Displayable from = sendToday();
        assertTrue(phone.uploadAnswer().startsWith("Uploading data is failed.  Error message is: "));
        phone.dismiss();
        assertTrue(phone.current() == from);
        phone.press("Back");
        assertEquals("iPhotoDiary options: ", phone.current().getTitle());

        // A blank login makes the server answer 401, shown by the MIDlet as Unauthorized, and no
        // upload file is written.
        HttpServer server = savePreferences("");
        try {
            from = sendToday();
            assertEquals("Uploading data is failed.  Error message from the server:Unauthorized", phone.uploadAnswer());
            assertFalse(new File(folder.getRoot(), "upload-1.txt").exists());
            phone.dismiss();
            assertTrue(phone.current() == from);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
