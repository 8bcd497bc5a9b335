/*
 * Lets the user walk the file system and pick a picture, which is read whole, decoded and handed
 * to a new PreviewCanvas. Listing and loading run on new threads started from the constructor,
 * from commandAction and from openFile, each given this browser. Errors from listing and from
 * loading both end as exception text on the one info form, whose Ok returns to the list.
 * currentFolder changes only after a listing succeeds.
 */
import java.io.DataInputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Browses the phone's file system from its roots and opens the chosen picture in the preview.
 * Folders are kept as paths beginning with "/", so the file URL is "file://" + path.
 */
public final class FileBrowser extends List implements CommandListener {
	private static final String ROOTS = "/";
	private static final String UP = "..";

	/**
	 * Screen shown by Back; nothing here changes it after construction.
	 */
	private Displayable returnTo;
	private Form infoForm;
	/**
	 * Starts as "/". Listed folder names end in "/", so each name appends straight on, as in "/" +
	 * "e/" + "pictures/".
	 */
	private String currentFolder = ROOTS;
	/**
	 * Full path that loadImage reads on its own thread; openFile sets it before starting that
	 * thread.
	 */
	private String selectedFile;

	private Command backCommand = new Command("Back", Command.BACK, 1),
									okCommand = new Command("Ok", Command.OK, 3);

	public FileBrowser(Displayable returnTo) {
		super(ROOTS, List.IMPLICIT);
		this.returnTo = returnTo;

		infoForm = new Form("INFO");
		infoForm.addCommand(okCommand);
		infoForm.setCommandListener(this);

		addCommand(backCommand);
		setCommandListener(this);

		(new Thread(new FolderOpenTask(this, ROOTS))).start();
	}

	public final void commandAction(Command c, Displayable s) {
		// The chosen entry's text goes to a task on a new thread, so commandAction returns at
		// once.
		if (c == List.SELECT_COMMAND) {
			(new Thread(new FileOpenTask(this, getString(getSelectedIndex())))).start();
		} else if (c == backCommand) {
			J2MEPNGEncoderMidlet.display.setCurrent(returnTo);
		} else if (c == okCommand) {
			J2MEPNGEncoderMidlet.display.setCurrent(this);
		}
	}

	final void showFolder(String folder) {
		try {
			Enumeration names;
			FileConnection connection = null;
			// The list is emptied before opening, so a failed open leaves it empty while the title
			// and currentFolder stay as they were.
			deleteAll();
			if (folder.equals(ROOTS)) {
				names = FileSystemRegistry.listRoots();
			} else {
				connection = (FileConnection)Connector.open("file://" + folder, Connector.READ);
				// ".." is added only below the roots, and always as the first entry.
				append(UP, null);
				names = connection.list();
			}

			while (names.hasMoreElements()) {
				append((String)names.nextElement(), null);
			}

			// connection stays null in the roots view, where nothing is opened.
			if (connection != null) {
				connection.close();
			}
			// Set only after a successful listing, so openFolder builds paths from the folder
			// actually shown.
			currentFolder = folder;
			setTitle(folder);
			J2MEPNGEncoderMidlet.display.setCurrent(this);
		} catch (Exception e) {
			infoForm.deleteAll();
			infoForm.append("Error - Exception:\n" + e.toString());
			J2MEPNGEncoderMidlet.display.setCurrent(infoForm);
		}
	}

	final void openFolder(String name) {
		if (name.equals(UP)) {
			// Cuts off the last folder. For "/e/pictures/", lastIndexOf('/', 10) is 2, giving
			// "/e/". For "/e/", it is 0, giving "/", the roots view.
			showFolder(currentFolder.substring(0, currentFolder.lastIndexOf('/', currentFolder.length() - 2) + 1));
		} else {
			showFolder(currentFolder + name);
		}
	}

	final void openFile(String name) {
		selectedFile = currentFolder + name;
		infoForm.deleteAll();
		// Shown at once; loadImage later replaces it with the preview or an error.
		infoForm.append("Loading, please wait... \n");
		J2MEPNGEncoderMidlet.display.setCurrent(infoForm);
		(new Thread(new ImageLoadRunnable(this))).start();
	}

	final void open(String name, boolean folder) {
		if (folder) {
			openFolder(name);
		} else {
			openFile(name);
		}
	}

	static void loadImage(FileBrowser browser) {
		try {
			byte[] data;
			FileConnection file = (FileConnection)Connector.open("file://" + browser.selectedFile, Connector.READ);
			try {
				DataInputStream stream = file.openDataInputStream();
				// The array is sized by fileSize; the cast assumes the size fits in an int.
				data = new byte[(int)file.fileSize()];
				stream.readFully(data);
				stream.close();
			} finally {
				// Closed even when reading fails; the exception still reaches the outer catch.
				file.close();
			}

			// Any name not ending in ".png", in any letter case, is tagged ".jpg" whatever its
			// content.
			String extension = ".jpg";
			if (browser.selectedFile.toLowerCase().endsWith(".png")) {
				extension = ".png";
			}

			// createImage throws for data that is no picture, such as a text file, and the catch
			// shows it on the info form.
			Image image = Image.createImage(data, 0, data.length);
			// Besides the decoded image, the canvas gets the raw file bytes and the extension.
			new PreviewCanvas(2, data, extension, browser, null).showImage(image, null);
		} catch (Exception e) {
			browser.infoForm.deleteAll();
			browser.infoForm.append("Error - Exception:\n" + e.toString());
			J2MEPNGEncoderMidlet.display.setCurrent(browser.infoForm);
		}
	}
}
