/*
 * Drives MMS in the emulator. One test sends the encoded demo image and receives it back. Another
 * delivers parts straight to the program's application id, a 29x29 module grid and a plain PNG,
 * and expects both shown as pictures. The third rejects malformed numbers. All three share the one
 * MIDlet that start launches.
 */
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** In name order: a Receive left by the preview's Back goes on listening. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MmsTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	/**
	 * Loads the demo list's default entry, encodes it and opens the send form.
	 */
	private static Form sendForm() throws Exception {
		Phone.home();
		Phone.choose("Demo");
		Phone.await("DemoImages");
		Phone.press("Load");
		Phone.encode();
		Phone.press("Send");
		return (Form) Phone.await("Send Image");
	}

	@Test(timeout = 30000)
	public void pictureSentThenReceivedShowsNumberAndSubject() throws Exception {
		// No number is typed, so the form's preset number is used, and that is the sender Receive
		// shows.
		sendForm();
		Phone.press("Send");
		Phone.awaitText("Image sent successly to mms://+5550001");
		Phone.home();
		Phone.choose("Receive");
		Phone.await("From: +5550001 Sub: PNGEncoder");
	}

	/** Sends one part to the program's application id, as another phone would. */
	private static void deliver(String number, String subject, MessagePart part) throws Exception {
		// The address joins the number and the application id J2MEPNGEncoder that Receive waits
		// on.
		MessageConnection client = (MessageConnection) Connector.open("mms://" + number + ":J2MEPNGEncoder");
		MultipartMessage message = (MultipartMessage) client.newMessage("multipart");
		message.setSubject(subject);
		message.addMessagePart(part);
		client.send(message);
		client.close();
	}

	@Test(timeout = 30000)
	public void qrMatrixAndUnlocatedPartsShowAsPictures() throws Exception {
		Phone.home();
		Phone.choose("Receive");
		Phone.awaitText("Waiting for MMS-ApplicationID - \nJ2MEPNGEncoder");
		Phone.press("Back");
		Phone.await("OPTIONS");
		Phone.choose("Receive");
		Phone.awaitText("Waiting for MMS-ApplicationID");

		// One byte per module of a 29x29 grid, all 0 except a single 1.
		byte[] modules = new byte[29 * 29];
		modules[5 + 2 * 29] = 1; // column 5, row 2
		deliver("+5550002", "QR", new MessagePart(modules, 0, modules.length, "application/octet-stream", "id0", ".rgb", null));

		Displayable preview = Phone.await("From: +5550002 Sub: QR");
		// The preview's sourceImage is read by reflection to check the drawn grid.
		Image image = (Image) Phone.field(preview, preview.getClass(), "sourceImage");
		// 148 = (29 + 8) * 4: each module becomes a 4-pixel square, inside a border 4 modules wide
		// on every side.
		assertEquals(148, image.getWidth());
		assertEquals(148, image.getHeight());
		int[] pixels = new int[148 * 148];
		image.getRGB(pixels, 0, 148, 0, 0, 148, 148);
		// Module (5, 2), shifted by the border, covers pixels 36-39 by 24-27. Its last pixel (39,
		// 27) must be black.
		assertEquals(0, pixels[(5 + 4) * 4 + 3 + ((2 + 4) * 4 + 3) * 148] & 0xffffff);
		// Pixel (24, 36) starts module (2, 5), the transpose of the set one. It must stay white,
		// so rows and columns are not swapped.
		assertEquals(0xffffff, pixels[(2 + 4) * 4 + ((5 + 4) * 4) * 148] & 0xffffff);

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		// A part typed image/png with a null location must also show as a picture.
		deliver("+5550003", "plain", new MessagePart(png.toByteArray(), 0, png.size(), "image/png", "id0", null, null));
		Phone.await("From: +5550003 Sub: plain");
	}

	@Test(timeout = 30000)
	public void invalidNumbersAreRejected() throws Exception {
		Form form = sendForm();
		for (String to : new String[] {"mms://555-0001", "5550001"}) {
			((TextField) form.get(2)).setString(to);
			Phone.press("Send");
			Phone.awaitText("Invalid phone number");
			Phone.press("Ok");
			// Ok returns to the preview, and Send then opens a fresh form for the next number.
			Phone.await("Photo Frame");
			Phone.press("Send");
			form = (Form) Phone.await("Send Image");
		}
	}
}
