/*
 * Collects six text preferences: web login name, password, website, recipient address, sender
 * address and an optional command. Each setter stores the value in a backing string and also
 * writes it into the visible field. Each getter reads the field, so it returns what the user has
 * typed rather than the last value set. Save calls the MIDlet's savePreferences, and Back sets the
 * flow to MAIN_MENU and shows the menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

class EditPreferences extends Form implements CommandListener, ItemStateListener
{
	private iCameraMIDlet midlet;
	private TextField prefName, prefWebPassword, prefWebSite, prefAdd, prefFrom, prefEmail;
	private String 	strName, strWebPassword, strWebSite, strAdd, strFrom, strEmail;
	private Command cmBack, cmSave;
	private boolean fieldChanged;

	public EditPreferences(iCameraMIDlet midlet)
	{
		super("Preferences...");
		this.midlet = midlet;
		// The name and password fields accept at most 10 characters; the other four accept 50.
		prefName = new TextField("Web Login Name: ", null, 10, TextField.ANY);
		prefWebPassword = new TextField("Login Password: ", null, 10, TextField.ANY);
		prefWebSite = new TextField("Website : ", null, 50, TextField.URL);
		prefEmail = new TextField("Send To : ", null, 50, TextField.EMAILADDR);
		prefFrom = new TextField("From: ", null, 50, TextField.EMAILADDR);
		// The optional command field uses the EMAILADDR constraint, the same as the two address
		// fields.
		prefAdd = new TextField("Optional Command : ", null, 50, TextField.EMAILADDR);
		cmBack = new Command("Back", Command.BACK, 1);
		cmSave = new Command("Save", Command.SCREEN, 2);
		append(prefWebSite);
		append(prefName);
		append(prefWebPassword);
		append(prefEmail);
		append(prefFrom);
		append(prefAdd);
		addCommand(cmSave);
		addCommand(cmBack);
		setCommandListener(this);
		setItemStateListener(this);
	}

	public void setPrefName(String value)
	{
		strName = value;
		prefName.setString(strName);
	}

	/**
	 * Reads the field, not strName, so any edits the user has made are included.
	 */
	public String getPrefName()
	{
		return prefName.getString();
	}

	public void setPrefWebSite(String value)
	{
		strWebSite = value;
		prefWebSite.setString(strWebSite);
	}

	public String getPrefWebSite()
	{
		return prefWebSite.getString();
	}

	public void setPrefWebPassword(String value)
	{
		strWebPassword = value;
		prefWebPassword.setString(strWebPassword);
	}

	public String getPrefWebPassword()
	{
		return prefWebPassword.getString();
	}

	public void setPrefEmail(String value)
	{
		strEmail = value;
		prefEmail.setString(strEmail);
	}

	public String getPrefEmail()
	{
		return prefEmail.getString();
	}

	public void setPrefFrom(String value)
	{
		strFrom = value;
		prefFrom.setString(strFrom);
	}

	public String getPrefFrom()
	{
		return prefFrom.getString();
	}

	public void setPrefAdd(String value)
	{
		strAdd = value;
		prefAdd.setString(strAdd);
	}

	public String getPrefAdd()
	{
		return prefAdd.getString();
	}

	/**
	 * An edit in any of the six fields sets fieldChanged; an event from any other item clears it.
	 */
	public void itemStateChanged(Item item)
	{
		if((item == prefName) || (item == prefWebPassword) || (item == prefWebSite) || (item == prefFrom) || (item == prefEmail) || (item == prefAdd))
		{
			fieldChanged = true;
		}
		else
		{
			fieldChanged = false;
		}
	}

	public void commandAction(Command c, Displayable d)
	{
		if(c == cmSave)
		{
			//保存 Web 地址，参数配置
			midlet.savePreferences();
		}

		if(c == cmBack)
		{
			midlet.setScreenFlow(midlet.MAIN_MENU);
			midlet.setVisible();
		}

	}
}
