/*
 * Shows a date picker, a label that repeats the picked date in words, and a ticker with today's
 * date. On OK it turns the picked date into a numeric key DATE + MONTH*100 + YEAR*10000. A date
 * after today is rejected with an alert. Otherwise the key is stored for getDiaryDate and either
 * the photo is shown or a two-step delete confirmation runs. The MIDlet's calls to setDelete,
 * setSureDelete and setSendMode choose the branch, and itemStateChanged tracks whether the date
 * moved since the last confirmation. Cancel returns to the diary screen, or to the main menu in
 * send mode.
 */
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Ticker;

// ==========[选择日期页面]
class DateHandling extends Form implements CommandListener, ItemStateListener
{
	private iCameraMIDlet midlet;
	private PhotoDiary photoDiary;
	private Date currentTime;
	private Calendar diaryCalendar;
	private Calendar currentCalendar;
	private DateField dateField;
	private Command cmOK, cmCancel;
	private Ticker calTicker;
	private String stringRecID;
	private int recInputID;
	private boolean dateOK;
	private boolean editText;
	private boolean deleteOK;
	private boolean sureDelete;
	private boolean fieldChanged;
	private boolean sendMode;
	private StringItem strDateItem;


	public DateHandling(iCameraMIDlet midlet, PhotoDiary photoDiary)
	{
		super("Select a date...");
		this.midlet = midlet;
		this.photoDiary = photoDiary;
		currentTime = new Date();
		diaryCalendar = Calendar.getInstance();
		currentCalendar = Calendar.getInstance();
		// Like the initial label text, the ticker uses the date at construction time and is never
		// refreshed.
		calTicker = new Ticker("Today is: " + getStrDiaryDay(currentCalendar.get(Calendar.DAY_OF_WEEK)) + ", " + String.valueOf(currentCalendar.get(currentCalendar.DATE)) + " " + getStrDiaryMonth(currentCalendar.get(currentCalendar.MONTH)) + " " + String.valueOf(currentCalendar.get(currentCalendar.YEAR)));
		// The date text is held in the label of strDateItem, with no body text; itemStateChanged
		// rewrites that label.
		strDateItem = new StringItem((getStrDiaryDay(currentCalendar.get(Calendar.DAY_OF_WEEK)) + ", " + String.valueOf(currentCalendar.get(currentCalendar.DATE)) + " " + getStrDiaryMonth(currentCalendar.get(currentCalendar.MONTH)) + " " + String.valueOf(currentCalendar.get(currentCalendar.YEAR))), null);
		// The field has an empty label and starts at the construction time, which matches the
		// initial label text.
		dateField = new DateField("", DateField.DATE);
		dateField.setDate(currentTime);
		cmOK = new Command("OK - Select", Command.OK, 1);
		cmCancel = new Command("Cancel", Command.CANCEL, 1);
		try
		{
			// If the picture fails to load, only the picture is skipped. The date field and label
			// are appended after the try, so they are always present.
			Image imSelectDate = Image.createImage("/imSelectDate.jpg");
			ImageItem imSelectDateItem = new ImageItem("", imSelectDate, Item.LAYOUT_CENTER, "");
			append(imSelectDateItem);
		}
		catch(IOException err) {}
		append(dateField);
		append(strDateItem);
		setTicker(calTicker);
		addCommand(cmOK);
		addCommand(cmCancel);
		setCommandListener(this);
		setItemStateListener(this);
	}

	/**
	 * Same mapping as AddDiary.getStrDiaryDay: values outside SUNDAY..SATURDAY give an empty
	 * string.
	 */
	public String getStrDiaryDay(int intDiaryDay)
	{
		String strDiaryDay = null;
		switch(intDiaryDay)
		{
			case Calendar.SUNDAY: strDiaryDay = "Sunday"; break;
			case Calendar.MONDAY: strDiaryDay = "Monday"; break;
			case Calendar.TUESDAY: strDiaryDay = "Tuesday"; break;
			case Calendar.WEDNESDAY: strDiaryDay = "Wednesday"; break;
			case Calendar.THURSDAY: strDiaryDay = "Thursday"; break;
			case Calendar.FRIDAY: strDiaryDay = "Friday"; break;
			case Calendar.SATURDAY: strDiaryDay = "Saturday"; break;
			default: strDiaryDay = ""; break;
		}
		return strDiaryDay;
	}

	public String getStrDiaryMonth(int intDiaryMonth)
	{
		String strDiaryMonth = null;
		switch(intDiaryMonth)
		{
			case Calendar.JANUARY: strDiaryMonth = "January"; break;
			case Calendar.FEBRUARY: strDiaryMonth = "February"; break;
			case Calendar.MARCH: strDiaryMonth = "March"; break;
			case Calendar.APRIL: strDiaryMonth = "April"; break;
			case Calendar.MAY: strDiaryMonth = "May"; break;
			case Calendar.JUNE: strDiaryMonth = "June"; break;
			case Calendar.JULY: strDiaryMonth = "July"; break;
			case Calendar.AUGUST: strDiaryMonth = "August"; break;
			case Calendar.SEPTEMBER: strDiaryMonth = "September"; break;
			case Calendar.OCTOBER: strDiaryMonth = "October"; break;
			case Calendar.NOVEMBER: strDiaryMonth = "November"; break;
			case Calendar.DECEMBER: strDiaryMonth = "December"; break;
			default: strDiaryMonth = "";
		}
		return strDiaryMonth;
	}

	/**
	 * Returns null until OK has accepted a date that is not after today. A rejected date leaves
	 * the previous key in place.
	 */
	public String getDiaryDate()
	{
		//返回所选日期的记录查询关键字
		return stringRecID;
	}

	public void setEditText(boolean editText)
	{
		this.editText = editText;
	}

	public boolean getEditText()
	{
		return editText;
	}

	public void setDelete(boolean deleteOK)
	{
		this.deleteOK = deleteOK;
	}

	public boolean getDelete()
	{
		return deleteOK;
	}

	public void setSureDelete(boolean sureDelete)
	{
		this.sureDelete = sureDelete;
	}
	/**
	 * Any change to the date field sets fieldChanged and rewrites the label from the new date. An
	 * event from any other item clears the flag. In delete mode a set flag forces the confirmation
	 * alert again.
	 */
	public void itemStateChanged(Item item)
	{
		if (item == dateField)
		{
			fieldChanged = true;
			diaryCalendar.setTime(dateField.getDate());
			strDateItem.setLabel(getStrDiaryDay(diaryCalendar.get(Calendar.DAY_OF_WEEK)) + ", " + String.valueOf(diaryCalendar.get(diaryCalendar.DATE)) + " " + getStrDiaryMonth(diaryCalendar.get(diaryCalendar.MONTH)) + " " + String.valueOf(diaryCalendar.get(diaryCalendar.YEAR)));
		}
		else
		{
			fieldChanged = false;
		}
	}

	public void setSendMode(boolean sendMode)
	{
		this.sendMode = sendMode;
	}

	public void commandAction(Command c, Displayable s)
	{
		if(c == cmOK)
		{
			// Today's key is recomputed on every OK press from the current clock, unlike the text
			// screen, which uses its construction time.
			currentCalendar.setTime(new Date());
			// Same key as AddDiaryText, DATE + MONTH*100 + YEAR*10000. For example, DATE 5, MONTH
			// 2, YEAR 2009 give 20090205.
			int todayID = currentCalendar.get(currentCalendar.DATE) + currentCalendar.get(currentCalendar.MONTH)*100 + currentCalendar.get(currentCalendar.YEAR)*10000;
			diaryCalendar.setTime(dateField.getDate());
			recInputID = diaryCalendar.get(diaryCalendar.DATE) + diaryCalendar.get(diaryCalendar.MONTH)*100 + diaryCalendar.get(diaryCalendar.YEAR)*10000;
			// Comparing keys orders dates correctly because DATE stays below 100 and MONTH*100
			// stays below 1200. For example, 31 January 2009 gives 20090031 and 1 February 2009
			// gives 20090101, which is larger.
			if(recInputID > todayID)
			{
				//错误处理，弹出对话框，日期错
				dateOK = false;
				// dateOK is cleared and stringRecID is not updated, so getDiaryDate still returns
				// the last accepted key.
				midlet.alertHandling(midlet.AL_FUTURE_IMAGE);

			}
			else
			{
				dateOK = true;
				stringRecID = Integer.toString(recInputID);
				midlet.setScreenFlow(midlet.MAIN_DIARY_SCREEN);

				// Delete takes two OK presses on the same date. If sureDelete is not yet set, or
				// the date has changed, the AL_DELETE_OK alert is shown, sureDelete is set and
				// fieldChanged is cleared. A second OK without a date change then calls deleteRec.
				// After deletion sureDelete stays true until setSureDelete changes it.
				if(deleteOK)
				{
					if((sureDelete) && (!fieldChanged))
						midlet.deleteRec();
					else
					{
						midlet.alertHandling(midlet.AL_DELETE_OK);
						sureDelete = true;
						fieldChanged = false;
					}
				}
				else if(!deleteOK)
					midlet.showPhoto();
			}
		}
		if(c == cmCancel)
		{
			//返回到日记页面
			if(!sendMode)
			{
				midlet.setScreenFlow(midlet.MAIN_DIARY_SCREEN);
				midlet.displayDiary();
			}
			else
			{
				//返回到主菜单
				midlet.setScreenFlow(midlet.MAIN_MENU);
				midlet.setVisible();
			}
		}
	}
}
