/*
 * Lets the user enter an HTTP address, then downloads a PNG or JPEG from it on a worker thread.
 * Load checks the prefix, shows a wait message and starts an ImageDownloadRunnable. download
 * enforces the status, type and length and records the matching file extension. The static
 * accessors expose the private fields, so that other classes in the package can read and store the
 * image, its bytes, its extension and the viewer.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class ImageLoadForm extends Form implements CommandListener {
	private TextField urlField;
	private Displayable returnTo;

	private Image image;
	private byte[] imageData;
	private String imageExtension;

	private Form mainForm;
	private Form infoForm;

	private PreviewCanvas viewer;

	/**
	 * Package-visible; set from the text field on each Load and read by the download thread.
	 */
	String url;

	private Command backCommand = new Command("Back", Command.BACK, 1),
									loadCommand = new Command("Load", Command.BACK, 2),
									okCommand = new Command("Ok", Command.OK, 3);

	public ImageLoadForm(Displayable returnTo) {
		super("Load Image From HTTP - ");


		this.returnTo = returnTo;

		// The field holds at most 50 characters and uses the URL input constraint.
		urlField = new TextField("Load image from: ", "http://images.example/j2mepng/demo.jpg", 50, TextField.URL);

		infoForm = new Form("INFO");
		infoForm.addCommand(okCommand);
		infoForm.setCommandListener(this);

		mainForm = this;
		addCommand(backCommand);
		addCommand(loadCommand);
		append(urlField);


		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable s) {
		if (c == loadCommand) {
			url = urlField.getString();
			if (url.toLowerCase().startsWith("http://")) {
				infoForm.deleteAll();
				infoForm.append("Loading, please wait... \n");
				J2MEPNGEncoderMidlet.display.setCurrent(infoForm);
				(new Thread(new ImageDownloadRunnable(this))).start();
			} else {
				infoForm.deleteAll();
				infoForm.append("Missing http:// ?");
				J2MEPNGEncoderMidlet.display.setCurrent(infoForm);
			}
		} else if (c == backCommand)
			J2MEPNGEncoderMidlet.display.setCurrent(returnTo);
		else if (c == okCommand)
			J2MEPNGEncoderMidlet.display.setCurrent(this);
	}

	/**
	 * Runs on the worker thread and blocks until the whole body is read. The checks run in order:
	 * the status must be 200, the type must equal "image/png" or "image/jpeg" exactly (a type with
	 * parameters fails), and the declared length must be positive. imageExtension is set before
	 * the length check, so it can change even when the call throws.
	 */
	private byte[] download(String address) throws IOException {
		HttpConnection connection = null;
		DataInputStream stream = null;

		try {
			connection = (HttpConnection)Connector.open(address);
			int responseCode = connection.getResponseCode();
			if (responseCode != HttpConnection.HTTP_OK) {
				throw new IOException("HTTP Response Code = " + responseCode);
			}

			// getLength returns -1 when no length is sent; that case is rejected below instead of
			// read.
			int length = (int)connection.getLength();
			String type = connection.getType();
			if (type.equals("image/png")) {
				this.imageExtension = ".png";
			} else {
				if (!type.equals("image/jpeg")) {
					throw new IOException("Expecting image, received " + type);
				}
				this.imageExtension = ".jpg";
			}

			if (length <= 0) {
				throw new IOException("Content length is missing.");
			}

			stream = connection.openDataInputStream();
			// The array is sized from the header, and readFully throws EOFException if the stream
			// ends before the array is full.
			byte[] data = new byte[length];
			stream.readFully(data);
			return data;
		} finally {
			if (stream != null) {
				stream.close();
			}

			if (connection != null) {
				connection.close();
			}
		}
	}

	/**
	 * This and the static methods after it give package code direct access to the private fields;
	 * each setter returns the value it stored.
	 */
	static byte[] setImageData(ImageLoadForm form, byte[] imageData) {
		form.imageData = imageData;
		return imageData;
	}

	static byte[] fetchImage(ImageLoadForm form, String address) throws IOException {
		return form.download(address);
	}

	static Image setImage(ImageLoadForm form, Image image) {
		form.image = image;
		return image;
	}

	static byte[] getImageData(ImageLoadForm form) {
		return form.imageData;
	}

	static PreviewCanvas setViewer(ImageLoadForm form, PreviewCanvas viewer) {
		form.viewer = viewer;
		return viewer;
	}

	static String getImageExtension(ImageLoadForm form) {
		return form.imageExtension;
	}

	static Form getMainForm(ImageLoadForm form) {
		return form.mainForm;
	}

	static Image getImage(ImageLoadForm form) {
		return form.image;
	}

	static PreviewCanvas getViewer(ImageLoadForm form) {
		return form.viewer;
	}

	static Form getInfoForm(ImageLoadForm form) {
		return form.infoForm;
	}
}
