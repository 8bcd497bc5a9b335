/*
 * Shows a half-size copy of an image with destination and subject fields, and sends the original
 * bytes as a multimedia message. Send checks the address through MmsMessage and adds the bytes as
 * one PNG-typed part. It then shows a status text and starts an MmsSendThread, which later writes
 * its result into the same status form. Ok and Back both return to returnTo.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessagePart;

public final class SendImageForm extends Form implements CommandListener {
	/**
	 * One message object lasts for the whole life of the form, so each Send adds another part to
	 * it before sending.
	 */
	private MmsMessage message;
	private byte[] imageData;
	private String fileName;
	private Displayable returnTo;
	private Form statusForm;
	private ImageItem imageItem;
	private TextField toField, subjectField;

	private Command okCommand = new Command("Ok", Command.OK, 3),
									backCommand = new Command("Back", Command.BACK, 1),
									sendCommand = new Command("Send", Command.BACK, 2);

	public SendImageForm(Image image, byte[] imageData, String fileName, Displayable returnTo) {
		super("Send Image - ");
		this.imageData = imageData;
		this.fileName = fileName;
		this.returnTo = returnTo;

		message = new MmsMessage();

		// The half-size copy is for display only; imageData keeps the full original for sending.
		imageItem = new ImageItem(null, halveImage(image, 1, 2), Item.LAYOUT_NEWLINE_AFTER, "image");

		imageItem.setLayout(Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_CENTER);

		// The default address passes MmsMessage's check; the field limits input to 20 characters.
		toField = new TextField("To : ", "mms://+5550001", 20, TextField.ANY);

		subjectField = new TextField("Subject: ", "PNGEncoder", 20, TextField.ANY);
		statusForm = new Form("INFO");
		statusForm.addCommand(okCommand);
		statusForm.setCommandListener(this);

		addCommand(backCommand);
		addCommand(sendCommand);

		setCommandListener(this);

		append(imageItem);

		append(new StringItem(null, "================="));

		toField.setLayout(Item.LAYOUT_LEFT);

		append(toField);
		append(subjectField);

		// The constructor makes the form current itself.
		J2MEPNGEncoderMidlet.display.setCurrent(this);
	}

	public final void commandAction(Command c, Displayable s) {
		if (c == sendCommand) {
			try {
				String to = toField.getString();
				String subject = subjectField.getString();

				message.setSubject(subject);
				// setAddress throws IllegalArgumentException for an address that fails the check,
				// and the catch below shows its message; setSubject has already run by then.
				message.setAddress(to);

				// The MIME type is always image/png, whatever format imageData holds; fileName
				// becomes the content location.
				String mimeType = "image/png";
				String contentLocation = fileName;

				MessagePart part = new MessagePart(imageData, 0, imageData.length, mimeType, "id0", contentLocation, null);
				message.addPart(part);

				statusForm.deleteAll();
				statusForm.append("Sending image to " + to + "...");
				J2MEPNGEncoderMidlet.display.setCurrent(statusForm);

				MmsSendThread sender = new MmsSendThread(message, J2MEPNGEncoderMidlet.mmsAppId, statusForm);
				// Sending runs on its own thread, which later replaces the status text with the
				// result.
				sender.start();
			} catch (IllegalArgumentException e) {
				statusForm.deleteAll();
				statusForm.append(e.getMessage());
				J2MEPNGEncoderMidlet.display.setCurrent(statusForm);
			} catch (Exception e) {
				statusForm.deleteAll();
				statusForm.append(e.getMessage());
				J2MEPNGEncoderMidlet.display.setCurrent(statusForm);
			}
		} else if (c == backCommand) {
			J2MEPNGEncoderMidlet.display.setCurrent(returnTo);
		} else if (c == okCommand) {
			J2MEPNGEncoderMidlet.display.setCurrent(returnTo);
		}
	}

	// Scales the image to half its width and height by copying one source pixel per target pixel.
	private static Image halveImage(Image image, int scaleNumerator, int scaleDenominator) {
		int width = image.getWidth();
		int height = image.getHeight();
		// Integer division drops an odd last row or column: a width of 101 gives 50.
		int newWidth = width / 2;
		int newHeight = height / 2;
		Image scaled = Image.createImage(newWidth, newHeight);
		Graphics graphics = scaled.getGraphics();

		for(int y = 0; y < newHeight; ++y) {
			for(int x = 0; x < newWidth; ++x) {
				// Each target pixel gets a 1x1 clip, and the source is drawn shifted so that one
				// source pixel lands in it. For width 100 and x = 10 the offset is 10 - 10 * 100 /
				// 50 = -10, so source pixel 20 appears at 10.
				graphics.setClip(x, y, 1, 1);
				graphics.drawImage(image, x - x * width / newWidth, y - y * height / newHeight, Graphics.LEFT | Graphics.TOP);
			}
		}

		// createImage(Image) returns an immutable image made from the drawn buffer.
		return Image.createImage(scaled);
	}
}
