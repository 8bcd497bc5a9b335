/*
 * Starts the application, gates it behind an activation code kept in a record store, and offers a
 * menu of image sources plus About and system-information screens. startApp fetches the shared
 * static display, which the other screens read, then calls isActivated to choose between the
 * options list and the activation form. Menu choices are dispatched by their label text to screens
 * that make themselves current, and Back on the About and settings forms returns to the list. An
 * accepted code is written by saveActivation as a single record, which isActivated reads back on
 * later starts and checks with checkActivationCode.
 */
import java.util.Calendar;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class J2MEPNGEncoderMidlet extends MIDlet implements CommandListener,
		ItemCommandListener {

	private RecordStore recordStore = null;
	private String activationTime;
	/**
	 * Static so other screens can switch views without a midlet reference; it is null until
	 * startApp runs and again after destroyApp.
	 */
	public static Display display;
	public static String mmsAppId;

	private Form activationForm;
	private TextField activationCodeField;
	private Command activateCommand = new Command("Activate", Command.ITEM, 2);
	private Command exitCommand = new Command("Exit", Command.EXIT, 1);

	/** Creates a new instance of J2MEPNGEncoderMidlet */
	public J2MEPNGEncoderMidlet() {
		// Any exception here, such as an icon resource that fails to load, is swallowed, leaving
		// the fields assigned after that point null.
		try {
			Image fileIcon = Image.createImage("/icons/command.png");
			Image javaSettingIcon = Image.createImage("/icons/setting.png");
			Image demoIcon = Image.createImage("/icons/demo.png");
			Image aboutIcon = Image.createImage("/icons/about.png");

			String fileConnVersion = System
					.getProperty("microedition.io.file.FileConnection.version");
			String mmscValue = System
					.getProperty("wireless.messaging.mms.mmsc");

			selectCommand = new Command("Select", Command.ITEM, 1);

			optionsList = new List("OPTIONS", List.IMPLICIT);
			// Entries depend on optional device APIs, so list indexes vary by device;
			// commandAction therefore matches on label text, not on index.
			if (fileConnVersion != null) {
				optionsList.append("From File", fileIcon);
			}
			optionsList.append("From Http", fileIcon);
			optionsList.append("From Camera", fileIcon);
			optionsList.append("Demo", demoIcon);
			if (mmscValue != null) {
				optionsList.append("Receive", demoIcon);
			}
			optionsList.append("About", aboutIcon);
			optionsList.append("JavaSetting", javaSettingIcon);
			optionsList.setSelectCommand(selectCommand);
			optionsList.setCommandListener(this);
			optionsList.addCommand(exitCommand);
			optionsList.addCommand(selectCommand);

			mmsAppId = this.getAppProperty("MMS-ApplicationID");

			// creating activation form
			activationForm = new Form("Activation");
			// Allows at most 10 characters, while the activate handler accepts only exactly 8.
			activationCodeField = new TextField("Activation Code: ", "", 10,
					TextField.EMAILADDR);
			activationForm.append(activationCodeField);
			activationForm
					.append("You can get the free activation code at http://www.imaging-tools.example/j2me.php?url=getCode.php&product=J2MEPNGEncoder for this application.\n");
			activationForm.addCommand(activateCommand);
			activationForm.setCommandListener(this);

		} catch (Exception e) {
		}
	}

	/**
	 * Checks an activation code: the characters at positions 1, 3, 5 and 7
	 * must be "O", "E", "G" and "P".
	 */
	private boolean checkActivationCode(String code) {
		// Needs at least 8 characters or substring throws; the activate handler checks the length
		// first, and a stored record starts with the code followed by ":-:", so its first 8
		// characters are the code.
		String char1 = code.substring(1, 2);
		String char2 = code.substring(3, 4);
		String char3 = code.substring(5, 6);
		String char4 = code.substring(7, 8);
		String allCode = char1 + char2 + char3 + char4;

		if (char1.equals("O") && char2.equals("E") && char3.equals("G")
				&& char4.equals("P")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Deletes any earlier store first so that the store ends up holding one record of the form
	 * code ":-:" time, the one-record shape isActivated expects.
	 */
	private void saveActivation(String code) {
		try {
			String activationRecordName = "J2MEPNGEncoder";
			// listRecordStores returns null when this suite owns no stores, in which case there is
			// nothing to delete.
			if (RecordStore.listRecordStores() != null) {
				try {
					RecordStore.deleteRecordStore(activationRecordName);
				} catch (Exception rne) {
					// record store not found
				}
			}
			activationTime = Calendar.getInstance().getTime().toString();
			recordStore = RecordStore.openRecordStore("J2MEPNGEncoder", true);
			String recordStr = code + ":-:" + activationTime;
			byte b[] = recordStr.getBytes();
			recordStore.addRecord(b, 0, b.length);
			recordStr += (" size: " + b.length);
			recordStore.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * Starts from true, so any exception while opening or reading the store leaves the application
	 * usable.
	 */
	private boolean isActivated() {
		boolean activated = true;
		try {
			byte b[] = new byte[100];
			recordStore = javax.microedition.rms.RecordStore.openRecordStore(
					"J2MEPNGEncoder", true);
			int n = recordStore.getNumRecords();

			// debugging information
			String nStr = "ACTIVATION_TYPE has: " + n + " record";

			// Exactly one record means saveActivation has run before, and that record's content
			// decides the result.
			if (n == 1) {
				// Record IDs start at 1, so with one record this reads record 1 into the 100-byte
				// buffer and checks it.
				for (int i = 1; i <= recordStore.getNumRecords(); i++) {
					int length = recordStore.getRecord(i, b, 0);
					String s = new String(b, 0, length);
					String recordInfo = "Record #" + i + ": " + s;
					activated = checkActivationCode(s);
				}
            } else {
                // With no record, a placeholder code is stored and activated stays true, so the
                // first start shows the menu; on a later start that record's characters at
                // positions 1, 3, 5 and 7 are all '0', the check fails and the activation form
                // appears.
                saveActivation("00000000");
			}
			recordStore.closeRecordStore();

		} catch (Exception e) {
		}
		return activated;
	}

	private List optionsList;

	private FileBrowser fileBrowser;
	private ImageLoadForm httpForm;

	private MmsReceiveForm receiveForm;

	// commands
	private Command selectCommand;
	private Command backCommand = new Command("Back", Command.BACK, 2);
	private Command linkCommand = new Command("Link", Command.ITEM, 2);

	/**
	 * Called on first start and after each resume; the display is fetched only when it is null, as
	 * on a fresh start or after destroyApp.
	 */
	public void startApp() {
		if (display == null) {
			display = Display.getDisplay(this);
		}

		if (isActivated() == true) {
			display.setCurrent(optionsList);
		} else {
			display.setCurrent(activationForm);
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		display = null;
	}

	/**
	 * Only the About hyperlink registers this listener; after the platform request the midlet
	 * exits whether or not the request succeeded.
	 */
	public void commandAction(Command c, Item item) {
		if (c == linkCommand) {
			try {
				this.platformRequest("http://www.imaging-tools.example");
			} catch (Exception e) {
			}
			destroyApp(true);
			this.notifyDestroyed();
		}
	}

	/**
	 * Handles the options list, the About and settings forms and the activation form, since each
	 * of them registers this midlet as its listener.
	 */
	public void commandAction(Command action, Displayable disp) {
		if (action == selectCommand) {
			String s = optionsList.getString(optionsList.getSelectedIndex());
			if (s == "About") {
				Form aboutForm = new Form("J2MEQRCode About");
				StringItem aboutTitle = new StringItem(" J2MEPNGEncoder v1.2 ",
						null);
				aboutTitle.setLayout(Item.LAYOUT_CENTER);
				aboutForm.append(aboutTitle);
				aboutForm.append(new StringItem("Author: ", "Sam Example"));
				aboutForm.append(new StringItem("Date: ", "July 1, 2007\n"));

				// hyperlink
				StringItem hyperlinkItem = new StringItem(null,
						"http://www.imaging-tools.example\n", StringItem.HYPERLINK);
				hyperlinkItem.setItemCommandListener(this);
				hyperlinkItem.setDefaultCommand(linkCommand);
				aboutForm.append(hyperlinkItem);
				aboutForm.append(new StringItem(null, "=================\n"));

				aboutForm.append(new StringItem("J2SE PngEncoder Source\n", null));
				aboutForm.append(new StringItem(null, "png-author@mail.example \n",
						StringItem.HYPERLINK));
				aboutForm.append(new StringItem("jzlib Source\n", null));
				aboutForm.append(new StringItem(null, "http://www.jcraft.com/",
						StringItem.HYPERLINK));

				aboutForm.addCommand(backCommand);
				aboutForm.setCommandListener(this);
				display.setCurrent(aboutForm);

			} else if (s == "JavaSetting") {
				Form javaSettingForm = new Form("Phone JavaSetting");
				String info = getSystemInfo();

				StringItem systemInfoItem = new StringItem(info, null);

				javaSettingForm.append(systemInfoItem);
				javaSettingForm.addCommand(backCommand);
				javaSettingForm.setCommandListener(this);
				display.setCurrent(javaSettingForm);
			} else if (s == "From File") {
				// A new browser is built on every selection, while the HTTP form below is created
				// once and then reused with its earlier state.
				fileBrowser = new FileBrowser(optionsList);
				display.setCurrent(fileBrowser);
			} else if (s == "From Http") {
				if (httpForm == null) {
					httpForm = new ImageLoadForm(optionsList);
				}
				display.setCurrent(httpForm);
			} else if (s == "From Camera") {
				// These constructors show their own screens, as DemoForm does by making its list
				// current, so no setCurrent call follows.
				new CameraForm(optionsList);
			} else if (s == "Demo") {
				new DemoForm(this, optionsList);
			} else if (s == "Receive") {				
				receiveForm = new MmsReceiveForm(optionsList);
			}
		} else if (action == backCommand) {
			display.setCurrent(optionsList);
		} else if (action == exitCommand) {
			destroyApp(false);
			notifyDestroyed();
		} else if (action == activateCommand) {
			// size counts the characters typed; a 6-character entry, for example, shows this alert
			// for 3 seconds, after which the display returns to the activation form.
			if (activationCodeField.size() != 8) {
				Alert alert = new Alert("Activation Code",
						"Activation Code should be 8 digits", null,
						AlertType.ERROR);
				alert.setTimeout(3000);
				display.setCurrent(alert);
				return;
			}
			// A valid code is saved before the menu is shown, so later starts pass isActivated.
			if (checkActivationCode(activationCodeField.getString())) {
				saveActivation(activationCodeField.getString());
				display.setCurrent(optionsList);
			} else {
				Alert alert = new Alert("Activation Code",
						"Invalid activation code", null, AlertType.ERROR);
				alert.setTimeout(2000);
				display.setCurrent(alert);
			}
		}
	}

	/**
	 * Builds a text report of device properties; any property the device lacks appears as "null"
	 * through string concatenation.
	 */
	private static String getSystemInfo() {
		String configuration;
		String profiles;
		String platform;
		String encoding;
		String locale;
		String jsr75;
		String jsr82;
		String jsr120sms;
		String jsr135;
		String jsr177;
		String jsr179;
		String jsr180;
		String jsr184;
		String jsr185;
		String jsr205mms;
		String jsr211;
		String jsr257;

		configuration = System.getProperty("microedition.configuration");
		profiles = System.getProperty("microedition.profiles");
		platform = System.getProperty("microedition.platform");
		encoding = System.getProperty("microedition.encoding");
		locale = System.getProperty("microedition.locale");
		jsr75 = System
				.getProperty("microedition.io.file.FileConnection.version");
		jsr120sms = System.getProperty("wireless.messaging.sms.smsc");
		jsr135 = System.getProperty("microedition.media.version");
		jsr177 = System.getProperty("microedition.smartcardslots");
		jsr179 = System.getProperty("microedition.location.version");
		jsr180 = System.getProperty("microedition.sip.version");
		jsr184 = System.getProperty("microedition.m3g.version");
		jsr185 = System.getProperty("microedition.jtwi.version");
		jsr205mms = System.getProperty("wireless.messaging.mms.mmsc");
		jsr211 = System.getProperty("CHAPI-Version");
		jsr257 = System.getProperty("microedition.contactless.version");

		// Bluetooth API is detected by loading one of its classes
		try {
			// Class.forName throws ClassNotFoundException when the Bluetooth API is absent, and
			// that case is reported as the text "null" like the absent properties.
			Class.forName("javax.bluetooth.LocalDevice");
			jsr82 = "1.0";
		} catch (ClassNotFoundException e) {
			jsr82 = "null";
		}

		// Memory figures are read one after the other, so free memory is a snapshot taken just
		// after the total.
		long tm = Runtime.getRuntime().totalMemory();
		long fm = Runtime.getRuntime().freeMemory();

		String info = "TotalMemory: " + tm + " bytes\n" + "FreeMemory: " + fm
				+ " bytes\n" + "Profile: " + profiles + "\n" + "Encoding: "
				+ encoding + "\n" + "Configuration: " + configuration + "\n"
				+ "JSR75: " + jsr75 + "\n" + "JSR82: " + jsr82 + "\n"
				+ "JSR118: " + locale + "\n" + "JSR120sms: " + jsr120sms + "\n"
				+ "JSR135: " + jsr135 + "\n" + "JSR139: " + platform + "\n"
				+ "JSR177: " + jsr177 + "\n" + "JSR179: " + jsr179 + "\n"
				+ "JSR180: " + jsr180 + "\n" + "JSR184: " + jsr184 + "\n"
				+ "JSR185: " + jsr185 + "\n" + "JSR205mms: " + jsr205mms
				+ "\n" + "JSR211: " + jsr211 + "\n" + "JSR257: " + jsr257
				+ "\n";
		// The report is printed to standard output as well as returned.
		System.out.println(info);

		return info;
	}
}
