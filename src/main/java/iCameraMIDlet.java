/*
 * Central controller of the MIDlet. It builds a three-entry main menu, creates every screen up
 * front with itself as the callback, and then acts as the hub those screens call to switch the
 * display, read and write diary records through RmsDiary, and raise alerts. The chosen diary date
 * is held by dateHandling, and showPhoto, deleteRec and sendHandling all read it from there.
 * screenFlow records where setVisible should return to. setSendMode pushes one flag to five
 * screens so they follow either the upload path or the plain diary path. A single Alert is reused
 * for every message by resetting its text and type.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class iCameraMIDlet extends MIDlet implements CommandListener{

   /**
    * Every screen switch in this class goes through this reference.
    */
   private Display display = Display.getDisplay(this);

   private List mainList;
   private Command cmExit, cmOK;
   private ImageDisplay imageDisplay;
   private VideoCanvas videoCanvas;
   private GrayProcessing grayProcessing;
   private PhotoDiary photoDiary;
   private AddDiary addDiary;
   private AddDiaryText addDiaryText;
   private RmsDiary rmsDiary;
   private DateHandling dateHandling;
   private LDisplayTextImage ldisplayTextImage;
   private DisplayText displayText;
   private EditPreferences editPreferences;
   private SendData sendData;
   /**
    * Holds one of MAIN_MENU, MAIN_DIARY_SCREEN, ADD_DIARY_SCREEN, DATE_HANDLING or
    * DISPLAY_DIARY_SCREEN, and setVisible reads it. It starts at 0, which matches none of them, so
    * setVisible does nothing until a value is set.
    */
   private int screenFlow;
   // The screen from which the upload started; its alerts return there (see alertHandlingComm).
   private Displayable sendScreen;

   /**
    * The one Alert shared by alertHandling, alertHandlingComm and alertHandlingRMS. Its FOREVER
    * timeout keeps each message up until the user dismisses it.
    */
   private Alert alMessage;

   //---  alertHandling
   static public int AL_IMAGE_NOT_EXIST = 1;
   static public int AL_FUTURE_IMAGE = 2;
   static public int AL_IMAGETEXT_NOT_EXIST = 3;
   static public int AL_DELETE_OK = 4;
   static public int AL_DELETE_NOT_OK = 5;
   static public int AL_DELETE_OK_CONFIRM = 6;
   static public int AL_IMAGE_SAVE_INFO = 10;

    // ---- alert RMSDiary
   static public int RMS_DBERR = 1;

   // ---- alert Connection
   static public int AL_CONN_OPEN_WAIT = 101;
   static public int AL_CONN_SEND_WAIT = 102;
   static public int AL_CONN_SEND_OK = 103;
   static public int AL_CONN_SEND_NOT_OK = 104;
   static public int AL_CONN_CLOSED = 105;
   static public int AL_UPLOAD_ERROR = 107;


   /**
    * Screen-flow codes compared only inside setVisible. They share numbers with some alert codes,
    * but the two sets are never compared with each other.
    */
   static public int MAIN_MENU = 1;
   static public int MAIN_DIARY_SCREEN = 4;
   static public int ADD_DIARY_SCREEN = 5;
   static public int DATE_HANDLING = 6;
   static public int DISPLAY_DIARY_SCREEN = 7;

   /**
    * Order of construction matters here: addDiary takes photoDiary, addDiaryText takes addDiary,
    * and dateHandling and ldisplayTextImage take photoDiary. rmsDiary is created last, so the
    * methods that touch it only work once the constructor has returned.
    */
   public iCameraMIDlet() {

      String [] str_items = new String [] {"   Photo Diary", "   Send WordPhoto ", "   Preferences"};
      cmExit = new Command ("Exit", Command.EXIT,3);
      cmOK = new Command ("OK - Select", Command.OK,1);
      try{
         // The three images pair by index with the three entries of str_items.
         Image images []= new Image[] {Image.createImage("/PDiary2.jpg"), Image.createImage("/Send2.jpg"), Image.createImage("/Pref2.jpg")};
         mainList = new List("iPhotoDiary options: ", List.IMPLICIT, str_items, images);
      } catch (IOException ea){}

      mainList.addCommand(cmOK);
      mainList.addCommand(cmExit);
      mainList.setCommandListener(this);

      imageDisplay = new ImageDisplay(this);
      videoCanvas = new VideoCanvas(this);
      grayProcessing = new GrayProcessing(this);
      photoDiary = new PhotoDiary(this);
      addDiary = new AddDiary(this, photoDiary);
      addDiaryText = new AddDiaryText(this, addDiary);
      dateHandling = new DateHandling(this, photoDiary);
      ldisplayTextImage  = new LDisplayTextImage(this, photoDiary);
      displayText = new DisplayText(this);
      editPreferences = new EditPreferences(this);
      sendData = new SendData(this);

      alMessage = new Alert("Warning...","Photo does not exist at the specified date, please select another date", null,AlertType.WARNING);
      alMessage.setTimeout(Alert.FOREVER);

      rmsDiary = new RmsDiary(this);

   }

   /**
    * Remembers the current screen for the upload alerts, then loads the stored preferences and
    * copies the six values into sendData. It reads the image and text for the chosen date, falls
    * back to empty text or the bundled image when a read fails, and finally starts the upload.
    */
   public void sendHandling(){
      int j;
      byte [] imgbuf;
      String strbuf;

      // This must be set before uploadStart, because alertHandlingComm returns every upload alert
      // to this screen.
      sendScreen = display.getCurrent();
      // displayPref loads the stored preferences into rmsDiary, so the getters below return the
      // saved values.
      rmsDiary.displayPref();
      sendData.setWebSite(rmsDiary.getPrefWebSite());
      sendData.setLogin(rmsDiary.getPrefName());
      sendData.setPassword(rmsDiary.getPrefWebPassword());
      sendData.setEmail(rmsDiary.getPrefEmail());
      sendData.setFrom(rmsDiary.getPrefFrom());
      sendData.setAdditional(rmsDiary.getPrefAdd());

      // The error flags checked just below reflect these two reads.
      imgbuf = rmsDiary.displayImage(dateHandling.getDiaryDate());
      strbuf = rmsDiary.displayStrText(dateHandling.getDiaryDate());
      if (rmsDiary.errReadText()) strbuf = "";
      sendData.setStrDiaryText(strbuf);
      // no stored photo: send the bundled placeholder image instead
      if (rmsDiary.errReadImage()){
         try {
         InputStream is = getClass().getResourceAsStream("/Send2.jpg");
         int amt = 0;
         // Sizing one byte past available() means a buffer filled to the end signals that more
         // data may follow. It then grows by 1024 bytes, e.g. 5000 bytes available gives 5001,
         // then 6025; only the amt bytes read are handed on.
         imgbuf = new byte[is.available()+1];
         while((j=is.read(imgbuf, amt, imgbuf.length-amt)) != -1){
            amt+=j;
            if (amt == imgbuf.length) {
               byte[] old = imgbuf;
               imgbuf = new byte[old.length + 1024];
               System.arraycopy(old, 0, imgbuf, 0, old.length);
            }
         }
         is.close();
         // Trims the buffer to the amt bytes actually read, so the image sent carries no unused
         // bytes from the grown buffer.
         byte[] read = imgbuf;
         imgbuf = new byte[amt];
         System.arraycopy(read, 0, imgbuf, 0, amt);
         } catch (IOException ea){}
      }
      sendData.setImDiaryImage(imgbuf);
      sendData.uploadStart();
   }

   /**
    * The key is set first, because the write that follows stores under the current record ID.
    * writeText relies on the same order.
    */
   public void writeImage(byte [] imbyte, String RecKey){
      rmsDiary.setRecID(RecKey);
      rmsDiary.writeImage(imbyte);
   }

   public void writeText(String TextInput, String RecKey){
      rmsDiary.setRecID(RecKey);
      rmsDiary.writeText(TextInput);
   }

   /**
    * These three setters only forward flags to dateHandling. showPhoto later reads the edit flag
    * back through getEditText.
    */
   public void setEditText(boolean boolset){
      dateHandling.setEditText(boolset);
   }

   public void setDelete(boolean boolset){
      dateHandling.setDelete(boolset);
   }

   public void sureDel(boolean boolset){
      dateHandling.setSureDelete(boolset);
   }

   public void displayDateHandling(){
   	display.setCurrent(dateHandling);
   }

   /**
    * Picks a screen from whether the image and the text for the chosen date could be read. If both
    * are missing, it shows an alert, or an empty text editor in edit mode. With text only, it
    * shows the text screen. With an image only, it shows the image without a save command. With
    * both, it shows the combined screen. In every case, edit mode opens the text editor with a
    * save command.
    */
   public void showPhoto(){
      byte [] imbuffer;
      String strbuf;

      imbuffer = rmsDiary.displayImage(dateHandling.getDiaryDate());
      strbuf = rmsDiary.displayStrText(dateHandling.getDiaryDate());
      // No stored text opens an empty box: MicroEmulator's TextBox.setString(null) throws.
      if (strbuf == null) strbuf = "";

      // A pending RMS error takes priority over the read results. alertHandlingRMS clears it, so
      // the next call proceeds normally.
      if (!rmsDiary.getBoolRMSAlert()) {
         if (rmsDiary.errReadImage() && rmsDiary.errReadText()){
            if (!dateHandling.getEditText())
               alertHandling(iCameraMIDlet.AL_IMAGETEXT_NOT_EXIST);
            else {
               addSaveDisplayText();
               // Giving the editor the date means its save writes to that date's record.
               displayText.setRecId(dateHandling.getDiaryDate());
               displayText.setStringText(strbuf);
               display.setCurrent(displayText);
            }
         } else if (rmsDiary.errReadImage() && !rmsDiary.errReadText()){
            // In send mode the flow returns to the main menu, because the upload path starts from
            // there; otherwise it returns to the diary screen.
            if (!displayText.getSendMode())
               setScreenFlow(iCameraMIDlet.MAIN_DIARY_SCREEN);
            else if (displayText.getSendMode())
               setScreenFlow(iCameraMIDlet.MAIN_MENU);
            if (!dateHandling.getEditText()){
               removeSaveDisplayText();
               displayText.setStringText(strbuf);
               display.setCurrent(displayText);
            } else {
               addSaveDisplayText();
               displayText.setRecId(dateHandling.getDiaryDate());
               displayText.setStringText(strbuf);
               display.setCurrent(displayText);
            }
         } else if (rmsDiary.errReadText() && !rmsDiary.errReadImage()){
            setScreenFlow(iCameraMIDlet.MAIN_DIARY_SCREEN);
            if (!dateHandling.getEditText()){
               imageDisplay.removeSaveCommand();
               displayImageUsingByte(imbuffer);
            } else {
               addSaveDisplayText();
               displayText.setRecId(dateHandling.getDiaryDate());
               displayText.setStringText(strbuf);
               display.setCurrent(displayText);
            }
         } else if (!rmsDiary.errReadImage() && !rmsDiary.errReadText()){
            if (!dateHandling.getEditText()){
               ldisplayTextImage.setImage(imbuffer);
               ldisplayTextImage.setText(strbuf);
               displayTextImage();
            } else {
               setScreenFlow(iCameraMIDlet.MAIN_DIARY_SCREEN);
               addSaveDisplayText();
               displayText.setRecId(dateHandling.getDiaryDate());
               displayText.setStringText(strbuf);
               display.setCurrent(displayText);
            }
         }
      } else
         alertHandlingRMS(iCameraMIDlet.RMS_DBERR);
   }

   /**
    * Both delete calls return true when nothing was deleted. Only when both fail is the delete
    * reported as not done. For example, a date with text but no image gives false and true, which
    * counts as a successful delete.
    */
   public void deleteRec(){
      boolean textNotDeleted, imageNotDeleted;

      textNotDeleted = rmsDiary.deleteStrText(dateHandling.getDiaryDate());
      imageNotDeleted = rmsDiary.deleteImage(dateHandling.getDiaryDate());
      if (textNotDeleted && imageNotDeleted)
         alertHandling(iCameraMIDlet.AL_DELETE_NOT_OK);
      else
         alertHandling(iCameraMIDlet.AL_DELETE_OK_CONFIRM);
   }

   public void addSaveDisplayText(){
      displayText.addSaveCmd();
   }

   public void removeSaveDisplayText(){
      displayText.removeSaveCmd();
   }

   /**
    * Takes the image bytes from the combined text-and-image screen and hands them to imageDisplay
    * with its save command removed. It then opens gray processing on the Image that imageDisplay
    * built from them.
    */
   public void displayImageHandling(){
   	imageDisplay.removeSaveCommand();
      imageDisplay.setImageUsingByte(ldisplayTextImage.getImage());
      activateGrayProcessing(imageDisplay.getImageUsingByte());
   }

   public void displayTextHandling(){
	   displayText.setStringText(ldisplayTextImage.getText());
	   display.setCurrent(displayText);
   }

   public void setScreenFlow(int screenFlow){
	   this.screenFlow = screenFlow;
   }

   public int getScreenFlow(){
   	return screenFlow;
   }

   /**
    * Shows the shared alert over the current screen for one code. Each code sets its own text and
    * type, and an unknown code changes nothing. AL_IMAGE_SAVE_INFO is checked outside the else
    * chain, but its value matches no later branch, so a call shows at most one alert. AL_DELETE_OK
    * asks for confirmation, while AL_DELETE_OK_CONFIRM reports success.
    */
   public void alertHandling(int iAlertNo){
      if (iAlertNo == AL_IMAGE_SAVE_INFO){
         alMessage.setString("Image has not been saved. The previous today image will be deleted if you save this image");
         alMessage.setType(AlertType.INFO);
         display.setCurrent(alMessage);
      }
   	if (iAlertNo == AL_IMAGE_NOT_EXIST){
   		alMessage.setString("Photo does not exist at the specified date, please select another date");
   		alMessage.setType(AlertType.INFO);
   		display.setCurrent(alMessage);
   	} else
   	if (iAlertNo == AL_FUTURE_IMAGE){
   		alMessage.setString("Photo has not been taken at future date, please select another date");
      	alMessage.setType(AlertType.INFO);
      	display.setCurrent(alMessage);
   	} else
   	if (iAlertNo == AL_IMAGETEXT_NOT_EXIST){
   		alMessage.setString("Photo and Text do not exist at the specified date, please select another date");
   		alMessage.setType(AlertType.INFO);
   		display.setCurrent(alMessage);
   	} else 
   	if (iAlertNo == AL_DELETE_OK){
   		alMessage.setString("Are you sure you want to delete this record?, choose Select-OK option again if you want to delete it");
   		alMessage.setType(AlertType.WARNING);
   		display.setCurrent(alMessage);
   	}else
   	if (iAlertNo == AL_DELETE_NOT_OK){
   		alMessage.setString("There is no record created at the specified date.  Delete operation is not continuing");
   		alMessage.setType(AlertType.INFO);
   		display.setCurrent(alMessage);
   	}else
   	if (iAlertNo == AL_DELETE_OK_CONFIRM){
   		alMessage.setString("Record has been successfully deleted");
   		alMessage.setType(AlertType.CONFIRMATION);
   		display.setCurrent(alMessage);
   	}
   }

   /**
    * The two wait codes show Ms unchanged, and the two failure codes append Ms to a fixed prefix.
    * Any other code, such as AL_CONN_CLOSED, changes nothing.
    */
   public void alertHandlingComm(int idArAlert, String Ms){
      // The upload shows this alert several times in a row. MicroEmulator makes an alert that is
      // already current its own next screen, so each is shown with the screen to return to.
      if (idArAlert == AL_CONN_OPEN_WAIT){
         alMessage.setString(Ms);
         alMessage.setType(AlertType.INFO);
         display.setCurrent(alMessage, sendScreen);
      } else if (idArAlert == AL_CONN_SEND_WAIT){
         alMessage.setString(Ms);
         alMessage.setType(AlertType.INFO);
         display.setCurrent(alMessage, sendScreen);
      } else if (idArAlert == AL_CONN_SEND_OK){
         alMessage.setString("Data has been successfully uploaded to the web");
         alMessage.setType(AlertType.CONFIRMATION);
         display.setCurrent(alMessage, sendScreen);
      } else if (idArAlert == AL_CONN_SEND_NOT_OK){
         alMessage.setString("Uploading data is failed.  Error message from the server:" + Ms);
         alMessage.setType(AlertType.ERROR);
         display.setCurrent(alMessage, sendScreen);
      } else if (idArAlert == AL_UPLOAD_ERROR){
         alMessage.setString("Uploading data is failed.  Error message is: " + Ms);
         alMessage.setType(AlertType.ERROR);
         display.setCurrent(alMessage, sendScreen);
      }
   }

   /**
    * The message always comes from rmsDiary, whatever the code. Clearing the flag afterwards lets
    * the next showPhoto read records again.
    */
   public void alertHandlingRMS(int idArAlert){
      alMessage.setString(rmsDiary.getRMSAlert());
      alMessage.setType(AlertType.ERROR);
      display.setCurrent(alMessage);
      rmsDiary.setBoolRMSAlert(false);
   }

   /**
    * Returns to the screen named by screenFlow. The MAIN_DIARY_SCREEN branch adds imageDisplay's
    * save command before showing the diary.
    */
   public void setVisible(){
   	if (getScreenFlow() == ADD_DIARY_SCREEN) displayAddDiary();
      else if (getScreenFlow() == DISPLAY_DIARY_SCREEN) displayTextImage();
   	else if (getScreenFlow() == MAIN_DIARY_SCREEN) {
         imageDisplay.addSaveCommand();
         displayDiary();
      } else if (getScreenFlow() == DATE_HANDLING)
   	 	displayDateHandling();
   	else if (getScreenFlow() == MAIN_MENU){
         display = Display.getDisplay(this);
         display.setCurrent(mainList);
      }
   }

   /**
    * Creating and then deleting the record store Dummy1 leaves no store behind. Any failure is
    * ignored, so the main menu is still shown. startApp can run again after a pause, and it shows
    * the menu again.
    */
   public void startApp() {
      try{
         RecordStore.openRecordStore( "Dummy1", true ).closeRecordStore(); 
         RecordStore.deleteRecordStore( "Dummy1" ); 
         System.gc();
      } catch(Exception e){}
   	display.setCurrent(mainList);
   }
   
    public void pauseApp() { 
    } 
  
    /**
     * The same create-and-delete of Dummy1 as startApp, with errors ignored. The unconditional
     * flag is not consulted.
     */
    public void destroyApp(boolean unconditional) { 
      try{
         RecordStore.openRecordStore( "Dummy1", true ).closeRecordStore(); 
         RecordStore.deleteRecordStore( "Dummy1" ); 
      } catch(Exception e){}
    } 

    /**
     * destroyApp is called explicitly because MIDP's notifyDestroyed does not call it.
     */
    public void exitCamera() {
    	destroyApp(true);
    	notifyDestroyed();
    }
  
	public void displayImageUsingByte(byte [] imbyte){
		imageDisplay.setImageUsingByte(imbyte);
		display.setCurrent(imageDisplay);
	}
  
	public void displayImageUsingImage(Image im){
   	imageDisplay.setImageUsingImage(im);
      display.setCurrent(imageDisplay);
   }
   
   public void activateGrayProcessing(Image im){
      grayProcessing.setInitialImage(im);
   	display.setCurrent(grayProcessing);
   }
   
   /**
    * The canvas is made current before start is called on it.
    */
   public void displayVideo(){
   	display.setCurrent(videoCanvas);
      videoCanvas.start();
   }	
   
   /**
    * Re-enables the save command on imageDisplay, so an image opened from the diary can be saved.
    */
   public void displayDiary(){
   	imageDisplay.addSaveCommand();
      display.setCurrent(photoDiary);
   }
   
   public void displayAddDiary(){
   	display.setCurrent(addDiary);
   }

   public void displayAddDiaryText(){
   	display.setCurrent(addDiaryText);
   }
   
   public void displayTextImage(){
   	display.setCurrent(ldisplayTextImage);
   }

   /**
    * Copies the six edited values into rmsDiary before writePref, which saves whatever rmsDiary
    * holds at that moment.
    */
   public void savePreferences(){
   	rmsDiary.setPrefWebSite(editPreferences.getPrefWebSite());
      rmsDiary.setPrefName(editPreferences.getPrefName());
      rmsDiary.setPrefWebPassword(editPreferences.getPrefWebPassword());
      rmsDiary.setPrefEmail(editPreferences.getPrefEmail());
      rmsDiary.setPrefFrom(editPreferences.getPrefFrom());
      rmsDiary.setPrefAdd(editPreferences.getPrefAdd());
      rmsDiary.writePref();
   }

   /**
    * The reverse of savePreferences: it loads the stored values, fills the editor with them and
    * then shows the editor.
    */
   public void displayPref(){
   	rmsDiary.displayPref();
   	editPreferences.setPrefWebSite(rmsDiary.getPrefWebSite());
      editPreferences.setPrefName(rmsDiary.getPrefName());
      editPreferences.setPrefWebPassword(rmsDiary.getPrefWebPassword());
      editPreferences.setPrefEmail(rmsDiary.getPrefEmail());
      editPreferences.setPrefFrom(rmsDiary.getPrefFrom());
      editPreferences.setPrefAdd(rmsDiary.getPrefAdd());
      display.setCurrent(editPreferences);
   }
   
   /**
    * One flag goes to all five screens, so they agree on whether the upload path or the plain
    * diary path is active.
    */
   public void setSendMode(boolean status){
   	ldisplayTextImage.setSendMode(status);
   	dateHandling.setSendMode(status);
   	photoDiary.setSendMode(status);
      imageDisplay.setSendMode(status);
      displayText.setSendMode(status);
   }
   
   public void setSaveImWarning(boolean status){
      imageDisplay.setSaveImWarning(status);
   }
	/**
	 * cmOK and List.SELECT_COMMAND take the same actions for the selected index. Index 0 opens the
	 * diary in normal mode, index 1 opens it in send mode, and index 2 opens preferences.
	 */
	public void commandAction (Command c, Displayable s){
		if (c == cmOK){
			switch (mainList.getSelectedIndex()){
				case 0:  
               setSendMode(false);
               displayDiary();
               break;
				case 1: 
					// screenFlow is set before the diary opens, so later returns in send mode come
					// back to the main menu.
					setScreenFlow(MAIN_MENU);
					setSendMode(true);
					photoDiary.displayDiary();
					break;
            case 2: displayPref();
               break;
			}
		} else if (c == List.SELECT_COMMAND) {
			switch (mainList.getSelectedIndex()){
				case 0:  
               setSendMode(false);
               displayDiary();
               break;
				case 1: 
					setScreenFlow(MAIN_MENU);
					setSendMode(true);
					photoDiary.displayDiary();
					break;
            case 2: displayPref();
               break;
			}
		} else if (c == cmExit) {
			// Unlike exitCamera, this passes false to destroyApp, but destroyApp ignores its flag.
			destroyApp(false);
			notifyDestroyed();
		}
	}
}
