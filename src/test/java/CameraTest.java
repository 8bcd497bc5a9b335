/*
 * Drives From Camera through the camera stub, which takes its picture from the camera.image
 * property. One test writes a 64x48 PNG and expects a preview of that size after Capture. The
 * other clears the property and expects a MediaException report.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class CameraTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	private static Form go(String encoding) throws Exception {
		Phone.home();
		Phone.choose("From Camera");
		List encodings = (List) Phone.await("select encoding");
		assertEquals("encoding=jpeg", encodings.getString(1));
		// Index 1 must be encoding=jpeg, so any other encoding picks index 0; true marks it
		// selected.
		encodings.setSelectedIndex(encoding.equals("encoding=jpeg") ? 1 : 0, true);
		Phone.press("Go");
		// The camera form is titled with the chosen encoding.
		return (Form) Phone.await(encoding);
	}

	@Test(timeout = 30000)
	public void captureShowsTheCameraPictureInThePreview() throws Exception {
		File picture = new File(Files.createTempDirectory("camera").toFile(), "view.png");
		Phone.picture(picture, 64, 48, "png");
		System.setProperty("camera.image", picture.getPath());
		Form camera = go("encoding=jpeg");
		// Before any capture the form holds only the camera view.
		assertEquals(1, camera.size());
		Phone.press("Capture");
		Phone.await("Photo Frame:64x48");
		Phone.press("Back");
		Phone.await("encoding=jpeg");
		Phone.press("Stop");
		Phone.await("OPTIONS");
	}

	@Test(timeout = 30000)
	public void withoutACameraGoReportsTheError() throws Exception {
		// With the property cleared, the stub's realize throws, so Go ends on the error form.
		System.clearProperty("camera.image");
		Phone.home();
		Phone.choose("From Camera");
		Phone.await("select encoding");
		Phone.press("Go");
		Phone.awaitText("Error - MediaException");
		Phone.press("Ok");
		Phone.await("OPTIONS");
	}
}
