/*
 * Listens for incoming multimedia messages on the application ID and shows a received image in a
 * PreviewCanvas. The constructor starts a thread that runs startListening, which opens the server
 * connection and registers this form as its listener. Each notification then starts another thread
 * that calls receiveMessage. Only multipart messages with exactly one part are shown, either as a
 * raw QR module matrix drawn into pixels or as an encoded image. The connection field is shared by
 * these threads and by the Back command, which closes it.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;

public final class MmsReceiveForm extends Form implements CommandListener, MessageListener {
	private MessageConnection connection;
	/**
	 * Holds the last message read by receiveMessage.
	 */
	private Message incoming;
	private Form statusForm;
	private Displayable returnTo;
	/**
	 * Filled from PushRegistry and used only to decide whether to show the waiting text.
	 */
	private String[] registeredIds;
	private Command backCommand = new Command("Back", Command.BACK, 1);

	public MmsReceiveForm(Displayable returnTo) {
		super("MMS ReceiveQRCode - ");
		this.returnTo = returnTo;

		statusForm = new Form("MMS ReceiveQRCode");
		statusForm.addCommand(backCommand);
		statusForm.setCommandListener(this);

		new Thread(new StartListeningRunnable(this)).start();
	}

	/**
	 * Called by the platform; the blocking receive runs on its own thread, not inside the
	 * callback.
	 */
	public final void notifyIncomingMessage(MessageConnection connection) {
		new Thread(new ReceiveRunnable(this)).start();
	}

	public final void receiveMessage() {
		try {
			incoming = connection.receive();
			if (incoming != null) {
				String phoneNumber = incoming.getAddress().substring("mms://".length());
				int colonIndex = phoneNumber.indexOf(":");
				if (colonIndex != -1) {
					phoneNumber = phoneNumber.substring(0, colonIndex);
				}

				if (incoming instanceof MultipartMessage) {
					MultipartMessage mmsMessage = (MultipartMessage)incoming;
					String subject = mmsMessage.getSubject();
					String stamp = mmsMessage.getTimestamp().toString();
					MessagePart[] messageParts = mmsMessage.getMessageParts();
					// A null part array and messages with zero or several parts are skipped
					// without any notice.
					if (messageParts != null && messageParts.length == 1) {
						MessagePart messagePart = messageParts[0];
						String mimeType = messagePart.getMIMEType();
						String contentLocation = messagePart.getContentLocation();

						byte[] data = messagePart.getContent();
						Image image;
						if (".rgb".equals(contentLocation)) {
							// Raw 29x29 module matrix, one byte per module
							if (29 * 29 != data.length) {
								throw new IOException("Data Corrupted.");
							}

							boolean[][] qrmatrix = new boolean[29][29];

							for(int x = 0; x < 29; ++x) {
								for(int y = 0; y < 29; ++y) {
									qrmatrix[x][y] = false;
									// The bytes run row by row: the byte for column x of row y
									// sits at x + y * 29. Only the value 1 marks a dark module;
									// every other value is light.
									if (data[x + y * 29] == 1) {
										qrmatrix[x][y] = true;
									}
								}
							}

							image = renderQrImage(qrmatrix);
						} else {
							image = Image.createImage(data, 0, data.length);
						}

						String caption = "From: " + phoneNumber + " Sub: " + subject;
						// The original bytes and content location go to the canvas, and leaving
						// the canvas leads to returnTo.
						PreviewCanvas canvas = new PreviewCanvas(2, data, contentLocation, returnTo, null);
						canvas.showImage(image, caption);
						J2MEPNGEncoderMidlet.display.setCurrent(canvas);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	// Draws each module as a 4x4 black block with a 4-module white border.
	private static Image renderQrImage(boolean[][] matrix) {
		// For a 29-module matrix the image is 4 * (29 + 8) = 148 pixels on each side.
		int width = 4 * (matrix.length + 8);
		int height = 4 * (matrix.length + 8);
		int[] pixels = new int[width * height];

		int i;
		for(i = 0; i < width * height; ++i) {
			// -1 is 0xFFFFFFFF, opaque white, which serves as the background.
			pixels[i] = -1;
		}

		for(i = 0; i < matrix.length; ++i) {
			for(int j = 0; j < matrix.length; ++j) {
				// matrix is indexed [column][row]. The module at column 0, row 0 fills pixels 16
				// to 19 in both directions, just inside the 16-pixel border.
				if (matrix[j][i]) {
					int top = (i + 4) * 4;
					int left = (j + 4) * 4;

					for(int dx = 0; dx < 4; ++dx) {
						for(int dy = 0; dy < 4; ++dy) {
							pixels[left + dx + (top + dy) * width] = 0;
						}
					}
				}
			}
		}

		// With false the alpha bytes are ignored, so the image is fully opaque.
		return Image.createRGBImage(pixels, width, height, false);
	}

	public final void commandAction(Command c, Displayable s) {
		if (c == this.backCommand) {
			try {
				if (this.connection != null) {
					// Closing stops the listener; a close error is ignored because the form is
					// left either way.
					this.connection.close();
				}
			} catch (IOException ex) {
				//do nothing
			}

			J2MEPNGEncoderMidlet.display.setCurrent(returnTo);
		}
	}

	static void startListening(MmsReceiveForm form) {
		String address = "mms://:" + J2MEPNGEncoderMidlet.mmsAppId;
		// With true, only connections that have input waiting are listed.
		form.registeredIds = PushRegistry.listConnections(true);
		if (form.registeredIds == null || form.registeredIds.length == 0) {
			form.statusForm.deleteAll();
			form.statusForm.append("Waiting for MMS-ApplicationID - \n" + J2MEPNGEncoderMidlet.mmsAppId);
		}

		// The status form comes first: a message already waiting is shown as soon as the
		// listener is set, and must not be covered by it.
		J2MEPNGEncoderMidlet.display.setCurrent(form.statusForm);
		// The guard stops a second call on the same form from opening another connection.
		if (form.connection == null) {
			try {
				form.connection = (MessageConnection)Connector.open(address);
				form.connection.setMessageListener(form);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
