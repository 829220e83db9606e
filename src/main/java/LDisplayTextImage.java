/*
 * Shows one diary entry as a form: its text runs in the ticker and its image sits centred in a
 * single image item. Gray sets the flow to the diary display screen and asks the midlet for image
 * handling, while Back returns to the diary list, or in send mode to the main menu. setSendMode
 * keeps either Gray or Start sending on the form.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Ticker;

class LDisplayTextImage extends Form implements CommandListener
{
    private PhotoDiary photoDiary; private iCameraMIDlet midlet; 
    private Command cmBack; private Command cmGray; private String displayStrText; private byte[] displayImage; private Image imageSrc;
    private ImageItem displayTxtImg; private Ticker diaryTicker; private Command cmSend; private boolean sendMode;
    
    public LDisplayTextImage(iCameraMIDlet midlet, PhotoDiary photoDiary)
    {
        super("Displaying Diary...");
        this.photoDiary = photoDiary;
        this.midlet = midlet;
        cmBack = new Command ("Back", Command.BACK, 1);
        cmGray = new Command("Gray effect", Command.SCREEN, 4);
        cmSend = new Command("Start sending", Command.SCREEN, 2);
        displayTxtImg = new ImageItem(null,null, ImageItem.LAYOUT_CENTER,null);
        diaryTicker = new Ticker("iPhotoDiary");
        // Both Gray and send are added here, so until setSendMode runs the form shows Back, send
        // and Gray together.
        setTicker(diaryTicker); append(displayTxtImg); addCommand(cmBack); addCommand(cmSend); addCommand(cmGray); setCommandListener(this);
    }

    public void setSendMode(boolean sendMode)
    {
        this.sendMode = sendMode;
        if (sendMode != false) {addCommand(cmSend); removeCommand(cmGray);}
        else {removeCommand(cmSend); addCommand(cmGray);}
    }
    
    public void displayPhoto()
    {
        midlet.setScreenFlow(midlet.DISPLAY_DIARY_SCREEN);
        midlet.displayImageHandling();
    }
    
    public void displayText()
    {
        midlet.setScreenFlow(midlet.DISPLAY_DIARY_SCREEN);
        midlet.removeSaveDisplayText();
        midlet.displayTextHandling();
    }
    
    public void setText(String displayStrText)
    {
        this.displayStrText = displayStrText; diaryTicker.setString(displayStrText);
    }
    
    public String getText()
    {
        return displayStrText;
    }
    
    public void setImage(byte[] displayImage)
    {
        // The bytes are stored before decoding, so getImage returns them even if createImage
        // rejects them.
        this.displayImage = displayImage;
        imageSrc = Image.createImage(displayImage,0, displayImage.length);
        // This item is the form's only one, appended empty in the constructor, so setting its
        // image updates the form in place.
        displayTxtImg.setImage(imageSrc); displayTxtImg.setLayout(ImageItem.LAYOUT_CENTER);
    }
    
    public byte[] getImage()
    {
        return displayImage;
    }
    
    public void commandAction(Command command, Displayable displayable)
    {
        if (command == cmGray)
        {
            // Gray is handled by the midlet through displayPhoto, not applied here.
            displayPhoto();
        }
        else
        if (command == cmBack)
        {
            if (sendMode == false)
            {
                midlet.displayDiary();
            }
            else
            {
                midlet.setScreenFlow(midlet.MAIN_MENU);
                midlet.setVisible();
            }
        }
        else if (command == cmSend)
        {
            midlet.sendHandling();
        }
    }
}
