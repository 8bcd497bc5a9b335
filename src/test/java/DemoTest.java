/*
 * Loads the last of the four demo images and expects a 640x480 preview. Each Back then goes one
 * screen up to the options.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class DemoTest {
	@Test(timeout = 30000)
	public void loadsTheLargeDemoImageIntoThePreview() throws Exception {
		Phone.start();
		Phone.choose("Demo");
		List demos = (List) Phone.await("DemoImages");
		assertEquals(4, demos.size());
		demos.setSelectedIndex(3, true);
		Phone.press("Load");
		Phone.await("Photo Frame:640x480");
		Phone.press("Back");
		Phone.await("DemoImages");
		Phone.press("Back");
		Phone.await("OPTIONS");
	}
}
