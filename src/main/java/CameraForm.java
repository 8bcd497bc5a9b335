/*
 * Lets the user pick a snapshot encoding, then shows a live camera preview on this form and
 * captures a still into a PreviewCanvas. The constructor builds the encoding list from a system
 * property and makes the list current. Choosing an entry creates and starts the capture player,
 * which fills player and videoControl. Capture shows a wait message and hands the work to a
 * thread, and takeSnapshot then reads encoding, videoControl and player, so a selection must come
 * before a capture. Failures are shown as text on the shared info form.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class CameraForm extends Form implements CommandListener {
	/**
	 * Created only when an encoding is chosen; null until then.
	 */
	private Player player;
	private VideoControl videoControl;
	private Image snapshot;

	/**
	 * Raw encoded bytes as returned by getSnapshot, handed on to the preview canvas together with
	 * the decoded image.
	 */
	private byte[] snapshotData;
	/**
	 * Text of the chosen list entry; "default" is sent to getSnapshot as null so the device uses
	 * its own format.
	 */
	private String encoding;

	private Displayable returnTo;

	private Form mainForm;
	private Form infoForm;

	private List encodingList;

	private PreviewCanvas viewer;

	private Command stopCommand = new Command("Stop", Command.BACK, 1),
									captureCommand = new Command("Capture", Command.BACK, 2),
									okCommand = new Command("Ok", Command.OK, 3),
									backCommand = new Command("Back", Command.BACK, 1),
									goCommand = new Command("Go", Command.BACK, 2);

	public CameraForm(Displayable returnTo) {
		super("Camera - ");

		this.returnTo = returnTo;

		infoForm = new Form("INFO");
		infoForm.addCommand(okCommand);
		infoForm.setCommandListener(this);

		encodingList = new List("select encoding", List.IMPLICIT);

		// The property holds encodings separated by single spaces, and each piece becomes one list
		// entry, so "a b" yields "a" then "b". Two adjacent spaces would add an empty entry.
		String encodings = System.getProperty("video.snapshot.encodings");
		if (encodings != null) {
			int start = 0;

			int end;
			while((end = encodings.indexOf(" ", start)) != -1) {
				encodingList.append(encodings.substring(start, end), null);
				start = end + 1;
			}

			// The text after the last space, or the whole string when there is no space, becomes
			// the final entry.
			encodingList.append(encodings.substring(start), null);
		} else {
			// Without the property there is one entry, which takeSnapshot turns into a null
			// encoding.
			encodingList.append("default", null);
		}

		encodingList.addCommand(goCommand);
		encodingList.addCommand(backCommand);
		encodingList.setCommandListener(this);

		// The list is shown first; this form becomes current only after a player starts.
		J2MEPNGEncoderMidlet.display.setCurrent(encodingList);

		mainForm = this;
		addCommand(captureCommand);
		addCommand(stopCommand);

		setCommandListener(this);
	}

	/**
	 * Commands from this form, the info form and the encoding list all arrive here and are told
	 * apart by identity.
	 */
	public final void commandAction(Command c, Displayable s) {
		if (c == stopCommand) {
			try {
				player.close();
				J2MEPNGEncoderMidlet.display.setCurrent(returnTo);
			} catch (Exception e) {
				infoForm.deleteAll();
				infoForm.append("Error - Exception:\n" + e.toString());
				J2MEPNGEncoderMidlet.display.setCurrent(infoForm);
			}
		} else if (c == captureCommand) {
			// The wait text is shown before the thread starts, so the screen updates while the
			// snapshot is taken off the event thread.
			infoForm.deleteAll();
			infoForm.append("Capturing, please wait... \n");
			J2MEPNGEncoderMidlet.display.setCurrent(infoForm);
			(new Thread(new SnapshotRunnable(this))).start();
		} else if (c == okCommand) {
			// The info form's Ok can come before any player exists, so the close is guarded.
			if (player != null) {
				player.close();
			}
			J2MEPNGEncoderMidlet.display.setCurrent(returnTo);

		} else if (c != List.SELECT_COMMAND && c != goCommand) {
			if (c == backCommand) {
				J2MEPNGEncoderMidlet.display.setCurrent(returnTo);
			}

		} else {
			// Reached through the list's implicit select or through Go; both use the currently
			// selected entry.
			encoding = encodingList.getString(encodingList.getSelectedIndex());
			this.setTitle(encoding);
			try {
				player = Manager.createPlayer("capture://video");
				player.realize();
				videoControl = (VideoControl) player.getControl("VideoControl");
				if (videoControl != null) {
					// With USE_GUI_PRIMITIVE and a null argument, initDisplayMode returns an Item,
					// which is appended so the preview appears inside this form.
					append((Item)videoControl.initDisplayMode(VideoControl.USE_GUI_PRIMITIVE, null));
					videoControl.setDisplaySize(getWidth(), getHeight());
					videoControl.setVisible(true);
				}

				// realize has to come before getControl; start then begins the live feed.
				player.start();
				J2MEPNGEncoderMidlet.display.setCurrent(mainForm);
			} catch (MediaException e) {
				infoForm.deleteAll();
				infoForm.append("Error - MediaException:\n" + e.toString());
				J2MEPNGEncoderMidlet.display.setCurrent(infoForm);
			} catch (Exception e) {
				infoForm.deleteAll();
				infoForm.append("Error - Exception:\n" + e.toString());
				J2MEPNGEncoderMidlet.display.setCurrent(infoForm);
			}
		}
	}

	/**
	 * Needs encoding and videoControl set by an earlier selection; otherwise the exception that
	 * follows is shown on the info form.
	 */
	static void takeSnapshot(CameraForm form) {
		try {
			String extension = ".jpg";
			// The extension follows the encoding text only: any name containing "png" in any case
			// gives ".png", and everything else, "default" included, gives ".jpg".
			if (form.encoding.toLowerCase().indexOf("png") != -1) {
				extension = ".png";
			}

			if ("default".equals(form.encoding)) {
				form.snapshotData = form.videoControl.getSnapshot(null);
			} else {
				form.snapshotData = form.videoControl.getSnapshot(form.encoding);
			}

			// Decoding the bytes here produces the preview image and fails early on data the
			// platform can't read.
			form.snapshot = Image.createImage(form.snapshotData, 0, form.snapshotData.length);
			// The player is stopped, not closed, and passed to the canvas together with this form.
			form.player.stop();
			form.viewer = new PreviewCanvas(2, form.snapshotData, extension, form, form.player);
			form.viewer.showImage(form.snapshot, null);
			J2MEPNGEncoderMidlet.display.setCurrent(form.viewer);
		} catch (Exception e) {
			form.infoForm.deleteAll();
			form.infoForm.append("Error - Exception:\n" + e.toString());
			J2MEPNGEncoderMidlet.display.setCurrent(form.infoForm);
		}
	}
}
