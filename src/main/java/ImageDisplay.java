/*
 * Shows one photo full-screen and turns its commands into calls on the midlet. The image comes
 * either from PNG bytes given to setImageUsingByte, which also keeps them for saving, or from a
 * resource read by mutableImage, and paint draws whichever was set last. Save writes the kept
 * bytes under a date-derived key, Gray hands on the decoded image, Start sending begins sending,
 * and Back leaves or first warns about an unsaved image.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ImageDisplay extends Canvas implements CommandListener
{
    private Command cmReturn; private Command cmExit; private Command cmBack; private Command cmGray; private Command cmSave; private Command cmSend;
    private iCameraMIDlet midlet; private Image imageCamera; private Image grayImage;
    
    //totalRead and bytesRead are used while reading an image resource
    private int totalRead; private int bytesRead; private int screenWidth; private int screenHeight; private int constGray;
    /**
     * isSave stays false until the save warning has been handled; while it is false, Back shows
     * the save-info alert instead of calling midlet.setVisible.
     */
    private Date currentTime; private long intRecordTime; private Calendar recCalendar; private byte[] pngImage; private boolean isSave; private boolean sendMode;
    
    public ImageDisplay(iCameraMIDlet midlet)
    {
        this.midlet = midlet;
        screenWidth = getWidth(); screenHeight = getHeight();
        cmBack = new Command ("Back", Command.BACK, 1); addCommand(cmBack);
        cmGray = new Command("Gray Effect", Command.SCREEN, 4); addCommand(cmGray);
        cmSave = new Command("Save", Command.SCREEN, 1); addCommand(cmSave); 
        // Start sending is added here too, so a new canvas shows Back, Gray, Save and send
        // together until setSendMode removes either Gray or send.
        cmSend = new Command("Start sending", Command.SCREEN, 2); addCommand(cmSend);
        setCommandListener(this); currentTime = new Date(); recCalendar = Calendar.getInstance();
    }
    
    public void setSendMode(boolean sendMode)
    {
        this.sendMode = sendMode;
        // addCommand has no effect for a command already on the screen, so repeated calls never
        // duplicate a command.
        if (sendMode != false) {addCommand(cmSend); removeCommand(cmGray);}
        else {removeCommand(cmSend); addCommand(cmGray);}
    }
        
    public void setSaveImWarning(boolean isSave)
    {
        this.isSave = isSave;
    }
        
    public void setVisible()
    {
    }
    //Load image from a byte array
    public void setImageUsingByte(byte[] pngImage)
    {
        this.pngImage = pngImage;
        // Save writes pngImage, which only this method sets; setImage changes the shown image but
        // not these bytes.
        imageCamera = DirectUtils.createImage(pngImage, 0, pngImage.length);
    }
    //get the displayed image
    public Image getImageUsingByte()
    {
        return imageCamera;
    }
    //sets the gray image
    public void setImageUsingImage(Image grayImage)
    {
        this.grayImage = grayImage;
    }
    //used to set image to be displayed on this
    public void setImage(String imageName)
    {
        try
        {
            // An IOException from the read is swallowed and imageCamera keeps its previous image.
            imageCamera = mutableImage(imageName);
        }catch (IOException e)
        {
        }
    }

    //reads a resource into a growing byte buffer and creates an image from it
    public Image mutableImage(String fileName) throws IOException
    {
    byte[] grownImage = null;
    InputStream inputStream = (this.getClass()).getResourceAsStream(fileName);
    // The buffer is one byte larger than available(), so a stream reporting its full length is
    // read without growing: with 3000 available, 3000 bytes land in a 3001-byte buffer and the
    // next read returns -1.
    byte[] byteImage = new byte[inputStream.available()+1];
    totalRead = 0;
    bytesRead = 0;
        while (true)
        {
            bytesRead = inputStream.read(byteImage, totalRead, byteImage.length-totalRead);
            if (bytesRead == -1)
            {
                inputStream.close();
                inputStream = null;
                break;
            }
            else
            {
            totalRead += bytesRead;
                // A full buffer may still have bytes to come, so it grows by 1024 and is copied
                // before the next read; a stream reporting 0 fills its 1-byte buffer at once and
                // moves to 1025.
                if (totalRead == byteImage.length)
                {
                grownImage = new byte[totalRead + 1024]; //1024 eqauls 1K 
                System.arraycopy(byteImage,0,grownImage,0,totalRead);
                byteImage = grownImage;
                }
            }
        }
    return DirectUtils.createImage(byteImage, 0, byteImage.length);
    }
    
    protected void paint(Graphics graphics)
    {
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        // Manipulation 0 draws the image unflipped and unrotated, anchored at the top-left corner.
        directGraphics.drawImage(imageCamera, 0, 0, Graphics.TOP | Graphics.LEFT, 0);
    }
    
    public void removeSaveCommand()
    {
        removeCommand(cmSave);
    }
        
    public void addSaveCommand()
    {
        addCommand(cmSave);
    }
    
    public void commandAction(Command command, Displayable displayable)
    {
        if (command == cmBack)
        {
            // This branch does not return, so in send mode the save check below still runs after
            // the flow is set to the main menu.
            if (sendMode != false)
            {
                midlet.setScreenFlow(midlet.MAIN_MENU);
            }
            if (isSave == false)
            {
                midlet.alertHandling(midlet.AL_IMAGE_SAVE_INFO);
                midlet.setSaveImWarning(true);
            }
            else if (isSave != false)
            {
            midlet.setVisible();
            }
        }
        else if (command == cmSave)
        {
            recCalendar.setTime(currentTime);
            // currentTime is fixed when the screen is built, so the key uses that day.
            // Calendar.MONTH counts from 0. Day 7, MONTH 4 and year 2010 give 7 + 400 + 20100000 =
            // "20100407".
            String recID = Integer.toString(recCalendar.get(Calendar.DAY_OF_MONTH) + recCalendar.get(Calendar.MONTH)*100 + recCalendar.get(Calendar.YEAR)*10000);
            // The warning flag is raised before the write, and the write gets pngImage, the bytes
            // from setImageUsingByte, not the decoded image.
            midlet.setSaveImWarning(true);
            midlet.writeImage(pngImage,recID);
        }
        else
        if (command == cmGray)
        {
            // Gray passes the decoded Image rather than the PNG bytes.
            midlet.activateGrayProcessing(imageCamera);
        }
        else if (command == cmSend)
        {
            midlet.sendHandling();
        }
    }
}
