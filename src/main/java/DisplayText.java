/*
 * Displays an existing diary entry's text for reading, editing or sending. setRecId supplies the
 * record key, and Save passes the current text and that key to the MIDlet's writeText. The send
 * command is present only in send mode and hands off to the MIDlet's sendHandling. The caller can
 * remove and restore the Save command through removeSaveCmd and addSaveCmd.
 */
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

class DisplayText extends TextBox implements CommandListener
{
	private iCameraMIDlet midlet;
	private String stringRecId;
	private Command cmSave, cmBack, cmSend;
	private String stringDiary;
	private Date currentTime;
	private Calendar recCalendar;
	private boolean sendMode;

	public DisplayText(iCameraMIDlet midlet)
	{
		super("Words on Diary...", null, 500, TextField.ANY);
		this.midlet = midlet;
		cmBack = new Command("Back", Command.BACK, 1);
		cmSave = new Command("Save", Command.SCREEN, 1);
		cmSend = new Command("Start sending", Command.SCREEN, 2);
		// cmSend is added here, so it stays visible until setSendMode(false) removes it.
		addCommand(cmSend);
		addCommand(cmBack);
		addCommand(cmSave);
		setCommandListener(this);
		currentTime = new Date();
		recCalendar = Calendar.getInstance();
	}

	/**
	 * Sets the mode flag and adds or removes the send command to match it.
	 */
	public void setSendMode(boolean sendMode)
	{
		this.sendMode = sendMode;
		if(!sendMode)
			removeCommand(cmSend);
		else
			addCommand(cmSend);
	}

	public boolean getSendMode()
	{
		return sendMode;
	}

	public void addSaveCmd()
	{
		addCommand(cmSave);
	}

	public void removeSaveCmd()
	{
		removeCommand(cmSave);
	}

	/**
	 * Returns null until Save has been pressed at least once; afterwards it returns the text from
	 * the latest Save.
	 */
	public String getStringText()
	{
		return stringDiary;
	}

	public void setStringText(String strText)
	{
		setString(strText);
	}

	public void setRecId(String strRecId)
	{
		stringRecId = strRecId;
	}

	public void commandAction(Command c, Displayable s)
	{
		if(c == cmBack)
		{
			midlet.setVisible();
		}

		else if(c == cmSave)
		{

			stringDiary = getString();
			// Saves under the key last given to setRecId, which is null if setRecId was never
			// called.
			midlet.writeText(stringDiary, stringRecId);
		}

		else if(c == cmSend)
			midlet.sendHandling();
	}
}
