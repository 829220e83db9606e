/*
 * Provides a text box of up to 500 characters for writing a new diary entry. Save reads the typed
 * text, keeps it for getStringText, and passes it to the MIDlet with a numeric date key as the
 * record id. Back hands control back through the MIDlet's setVisible.
 */
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

// ==========[文本输入页面]
class AddDiaryText extends TextBox implements CommandListener
{
	private iCameraMIDlet midlet;
	private Command cmSave, cmBack;
	private String stringDiary;
	private Date currentTime;
	private Calendar recCalendar;
	private AddDiary addDiary;

	public AddDiaryText(iCameraMIDlet midlet, AddDiary addDiary)
	{
		// The box starts with no text, and the platform limits input to 500 characters.
		super("Words on Diary...", null, 500, TextField.ANY);
		this.midlet = midlet;
		this.addDiary = addDiary;
		cmBack = new Command("Back", Command.BACK, 1);
		cmSave = new Command("Save", Command.SCREEN, 1);
		addCommand(cmBack);
		addCommand(cmSave);
		setCommandListener(this);
		currentTime = new Date();
		recCalendar = Calendar.getInstance();
	}

	/**
	 * Returns null until Save has been pressed at least once; afterwards it returns the text from
	 * the latest Save.
	 */
	public String getStringText()
	{
		return stringDiary;
	}

	public void commandAction(Command c, Displayable s)
	{
		if(c == cmBack)
		{
			midlet.setVisible();
		}

		else if(c == cmSave)
		{
			//保存文本

			recCalendar.setTime(currentTime);
			// The key uses the time captured in the constructor, not the moment Save is pressed.
			// Example: DATE 5, MONTH 2, YEAR 2009 give 5 + 200 + 20090000 = 20090205.
			String recId = Integer.toString(recCalendar.get(recCalendar.DATE) + recCalendar.get(recCalendar.MONTH)*100 + recCalendar.get(recCalendar.YEAR)*10000);
			stringDiary = getString();
			midlet.writeText(stringDiary, recId);
		}
	}
}
