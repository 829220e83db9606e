/*
 * Presents the four photo diary actions as an implicit list and turns the chosen one into a
 * sequence of midlet calls. Each action except Add first sets the midlet's mode flags for editing,
 * deleting or sending, and where needed the screen flow, then calls displayDateHandling; Add goes
 * straight to displayAddDiary. Selecting an item and the OK command run the same dispatch, and
 * Back returns to the main menu. sendMode, set from outside, decides whether display changes the
 * screen flow.
 */
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

class PhotoDiary extends List implements CommandListener
{
    private iCameraMIDlet midlet; private Command cmBack; private Command cmOK; private AddDiary addDiary;
    private Date currentTime; private Calendar recCalendar; private boolean sendMode;
    
    public PhotoDiary(iCameraMIDlet midlet)
    {
        // IMPLICIT makes choosing an item deliver SELECT_COMMAND to commandAction.
        super("Photo Diary Options", List.IMPLICIT);
        this.midlet = midlet;
        // Append order fixes the indices 0 to 3 that commandAction switches on.
        append("Add Photo Diary", null);
        append("Edit Text Diary ", null);
        append("Display Photo Diary", null);
        append("Remove Diary Record", null);
        cmOK = new Command("OK - Select", Command.SCREEN, 2);
        cmBack = new Command("Back", Command.BACK, 1); addCommand(cmOK); addCommand(cmBack); setCommandListener(this);
        currentTime = new Date();
        recCalendar = Calendar.getInstance();

    }
    
    public void addDiary()
    {
        midlet.displayAddDiary();
    }
    
    public void editDiary()
    {
        // The flags are set before displayDateHandling is called; editing always turns send mode
        // off.
        midlet.setEditText(true);
        midlet.setDelete(false);
        midlet.setSendMode(false);
        midlet.setScreenFlow(midlet.MAIN_DIARY_SCREEN);
        midlet.displayDateHandling();
    }
    
    public void setSendMode(boolean sendMode)
    {
        this.sendMode = sendMode;
    }
    
    public void displayDiary()
    {
        // In send mode the screen flow is left unchanged.
        if (sendMode == false)
        {
            midlet.setScreenFlow(midlet.MAIN_DIARY_SCREEN);
        }
        midlet.setEditText(false);
        midlet.setDelete(false);
        midlet.displayDateHandling();
        midlet.setSaveImWarning(true);
    }
    
    public void removeDiary()
    {
        // sureDel(false) is set along with the delete flag before displayDateHandling is called.
        midlet.setDelete(true);
        midlet.sureDel(false);
        midlet.displayDateHandling();
    }
    
    public void commandAction(Command command, Displayable displayable)
    {   
        if (command == cmOK)
        {
            switch (getSelectedIndex())
            {
                case 0: //add Photo diary
                {
                    addDiary();
                    break;
                }
                case 1: //edit Text diary
                {
                    editDiary();
                    break;
                }
                case 2: //display Photo diary
                {
                    displayDiary();
                    break;
                }
                case 3: //rm Photo diary
                {
                    removeDiary();
                    break;
                }
            }
        }
        // This is a separate if, but cmOK never equals SELECT_COMMAND, so one command never runs
        // the dispatch twice.
        if (command == SELECT_COMMAND)
        {
            switch (getSelectedIndex())
            {
                case 0: //add Photo diary
                {
                    addDiary();
                    break;
                }
                case 1: //edit Text diary
                {
                    editDiary();
                    break;
                }
                case 2: //display Photo diary
                {
                    displayDiary();
                    break;
                }
                case 3: //rm Photo diary
                {
                    removeDiary();
                    break;
                }
            }
        } 
        else if (command == cmBack)
        {
                midlet.setScreenFlow(midlet.MAIN_MENU);
                midlet.setVisible();
        }
    }
}
