/*
 * Checks the screens after a fresh start. The seven options must come in order, each with an icon.
 * JavaSetting must show memory and platform properties.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void firstStartShowsTheOptionsWithTheirIcons() throws Exception {
		StringBuilder entries = new StringBuilder();
		for (int i = 0; i < Phone.options.size(); i++) {
			// "*" marks an entry with an image, so the expected string demands an icon on every
			// entry.
			entries.append(Phone.options.getString(i)).append(Phone.options.getImage(i) == null ? "," : "*,");
		}
		assertEquals("From File*,From Http*,From Camera*,Demo*,Receive*,About*,JavaSetting*,", entries.toString());
	}

	@Test
	public void javaSettingShowsMemoryAndPlatformProperties() throws Exception {
		Phone.home();
		Phone.choose("JavaSetting");
		Phone.await("Phone JavaSetting");
		String text = Phone.text(Phone.screen());
		assertTrue(text, text.contains("TotalMemory: ") && text.contains("JSR75: 1.0\n")
				&& text.contains("JSR205mms: mmsc.local\n"));
		Phone.press("Back");
		Phone.await("OPTIONS");
	}
}
