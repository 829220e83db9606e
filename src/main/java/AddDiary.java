/*
 * Builds an implicit choice list offering two ways to add a diary entry, by photo or by text,
 * under a ticker that spells out today's date. The OK command and the list's own select action
 * both go through the same index switch. Item 0 hands control to the MIDlet's video capture
 * screen. Item 1 clears the MIDlet's edit flag and opens the text entry screen. Each path first
 * records ADD_DIARY_SCREEN as the screen flow, and Back returns to the diary screen.
 */
import java.io.IOException;
import java.util.Calendar;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;

// ==========[添加日记选择页面，列表]
class AddDiary extends List implements CommandListener
{
	private Ticker calTicker;
	private iCameraMIDlet midlet;
	private PhotoDiary photoDiary;
	private Command cmOK, cmBack;
	private Calendar currentCalendar;

	public AddDiary(iCameraMIDlet midlet, PhotoDiary photoDiary)
	{
		super("Add Diary Options", List.IMPLICIT);
		this.photoDiary = photoDiary;
		this.midlet = midlet;
		currentCalendar = Calendar.getInstance();
		// The ticker date is fixed when the list is built. For example, a Calendar on Monday with
		// DATE 5, MONTH 2 and YEAR 2009 gives "Add diary for today: Monday, 5 March 2009", since
		// java.util.Calendar months start at JANUARY = 0.
		calTicker = new Ticker("Add diary for today: " + getStrDiaryDay(currentCalendar.get(Calendar.DAY_OF_WEEK)) + ", " + String.valueOf(currentCalendar.get(currentCalendar.DATE)) + " " + getStrDiaryMonth(currentCalendar.get(currentCalendar.MONTH)) + " " + String.valueOf(currentCalendar.get(currentCalendar.YEAR)));
		Image imAddPhoto, imAddText;
		try
		{										
			// Both images are loaded before either append. If either load throws IOException, the
			// exception is swallowed, no item is appended, and the list is left empty.
			imAddPhoto = Image.createImage("/AddPhoto3.jpg");
			imAddText = Image.createImage("/AddText3.jpg");
			append("     Add Photo", imAddPhoto);
			append("     Add Text", imAddText);								
		}
		catch(IOException err){}
		cmBack = new Command("Back", Command.BACK, 1);
		cmOK = new Command("OK - Select", Command.OK, 3);
		setTicker(calTicker);
		addCommand(cmOK);
		addCommand(cmBack);
		setCommandListener(this);
	}

	/**
	 * Maps a Calendar DAY_OF_WEEK constant to its English name. Any value outside SUNDAY..SATURDAY
	 * gives an empty string, never null.
	 */
	public String getStrDiaryDay(int intDiaryDay)
	{
		String strDiaryDay = null;
		switch(intDiaryDay)
		{
			case Calendar.SUNDAY:	strDiaryDay = "Sunday"; break;
			case Calendar.MONDAY:	strDiaryDay = "Monday"; break;
			case Calendar.TUESDAY:	strDiaryDay = "Tuesday"; break;
			case Calendar.WEDNESDAY:	strDiaryDay = "Wednesday"; break;
			case Calendar.THURSDAY:	strDiaryDay = "Thursday"; break;
			case Calendar.FRIDAY:	strDiaryDay = "Friday"; break;
			case Calendar.SATURDAY:	strDiaryDay = "Saturday"; break;
			default: strDiaryDay = ""; break;
		}
		return strDiaryDay;
	}

	/**
	 * Maps a zero-based Calendar MONTH constant to its English name. Any value outside
	 * JANUARY..DECEMBER gives an empty string.
	 */
	public String getStrDiaryMonth(int intDiaryMonth)
	{
		String strDiaryMonth = null;
		switch(intDiaryMonth)
		{
			case Calendar.JANUARY:	strDiaryMonth = "January"; break;
			case Calendar.FEBRUARY:	strDiaryMonth = "February"; break;
			case Calendar.MARCH:	strDiaryMonth = "March"; break;
			case Calendar.APRIL:	strDiaryMonth = "April"; break;
			case Calendar.MAY:	strDiaryMonth = "May"; break;
			case Calendar.JUNE:	strDiaryMonth = "June"; break;
			case Calendar.JULY:	strDiaryMonth = "July"; break;
			case Calendar.AUGUST:	strDiaryMonth = "August"; break;
			case Calendar.SEPTEMBER:	strDiaryMonth = "September"; break;
			case Calendar.OCTOBER:	strDiaryMonth = "October"; break;
			case Calendar.NOVEMBER:	strDiaryMonth = "November"; break;
			case Calendar.DECEMBER:	strDiaryMonth = "December"; break;
			default: strDiaryMonth = "";
		}
		return strDiaryMonth;
	}

	public void addPhoto()
	{
		//调用视频捕获页面
		midlet.setScreenFlow(midlet.ADD_DIARY_SCREEN);
		// The flow marker is recorded before the screen switch, in the same order addText uses.
		midlet.displayVideo();
	}

	public void addText()
	{
		//调用文本主页面
		midlet.setEditText(false);
		midlet.setScreenFlow(midlet.ADD_DIARY_SCREEN);
		midlet.displayAddDiaryText();
	}

	/**
	 * The list is IMPLICIT, so a selection can arrive as SELECT_COMMAND as well as cmOK, and both
	 * run the same switch. An index other than 0 or 1 does nothing, for example -1 when the list
	 * is empty.
	 */
	public void commandAction(Command c, Displayable s)
	{
		if(c == cmOK)
		switch(getSelectedIndex())
		{
			case 0:	addPhoto(); break;
			case 1:	addText(); break;
		}
		else if(c == SELECT_COMMAND)
		switch(getSelectedIndex())
		{
			case 0: addPhoto(); break;
			case 1: addText(); break;
		}
		else if(c == cmBack)
		{
			midlet.displayDiary();
		}
	}
}
