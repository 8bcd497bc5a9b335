import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in this JVM as the README's start does, and acts on its screens as a user:
 * commands are found by their labels among the screen's commands.
 */
final class Phone {
	/**
	 * Kept so home can return to it and choose knows to press its Select command.
	 */
	static List options;

	private Phone() {
	}

	/** Starts the MIDlet with a fresh user.home and the properties of the README's start. */
	static File start() throws Exception {
		File home = Files.createTempDirectory("phone").toFile();
		// A fresh user.home gives each start empty emulator storage, with files under
		// .microemulator/filesystem.
		System.setProperty("user.home", home.getPath());
		// Shown as JSR205mms by JavaSetting, which StartTest checks.
		System.setProperty("wireless.messaging.mms.mmsc", "mmsc.local");
		// Order matters: CameraTest expects jpeg at index 1.
		System.setProperty("video.snapshot.encodings", "encoding=png encoding=jpeg");
		Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad",
				"src/main/resources/J2MEPNGEncoder.jad", "--impl", "org.microemu.cldc.file.FileSystem",
				"J2MEPNGEncoderMidlet"});
		options = (List) await("OPTIONS");
		return home;
	}

	/** Goes back to the options list, as the Back commands of each job do. */
	static void home() throws Exception {
		J2MEPNGEncoderMidlet.display.setCurrent(options);
		await("OPTIONS");
	}

	static Displayable screen() {
		return J2MEPNGEncoderMidlet.display.getCurrent();
	}

	/** Waits, at most ten seconds, for a screen whose title starts with the given text. */
	static Displayable await(String title) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			// The display is null once the MIDlet has ended, so screen is not called then.
			Displayable current = J2MEPNGEncoderMidlet.display == null ? null : screen();
			if (current != null && current.getTitle() != null && current.getTitle().startsWith(title)) {
				return current;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no screen titled " + title + ", current: " + screen().getTitle());
	}

	/** Waits, at most ten seconds, for the file browser to list the folder. */
	static void folder(String path) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			// The title can already match while the list is refilled, so entries are awaited too.
			if (screen().getTitle().equals(path) && ((List) screen()).size() > 0) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no folder " + path + ", current: " + screen().getTitle());
	}

	/** Opens From File and walks down the given folders, each listed before the next is chosen. */
	static void browse(String... folders) throws Exception {
		home();
		choose("From File");
		// Each name ends in "/", so "e/" then "pictures/" gives "/e/pictures/".
		String path = "/";
		folder(path);
		for (String name : folders) {
			choose(name);
			folder(path += name);
		}
	}

	/** Waits, at most ten seconds, for a form that says the given text, and returns all it says. */
	static String awaitText(String part) throws InterruptedException {
		String text = null;
		for (int i = 0; i < 200; i++) {
			// The text includes the title, so a title can match as well.
			text = text(screen());
			if (text.contains(part)) {
				return text;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no form says " + part + ", current: " + text);
	}

	static String text(Displayable screen) {
		// The title, then each item's label and text, each followed by "|".
		StringBuilder text = new StringBuilder(screen.getTitle() + "|");
		if (screen instanceof Form) {
			for (int i = 0; i < ((Form) screen).size(); i++) {
				Item item = ((Form) screen).get(i);
				text.append(item.getLabel() == null ? "" : item.getLabel());
				text.append(item instanceof StringItem ? ((StringItem) item).getText() : "").append('|');
			}
		}
		return text.toString();
	}

	/** Fires the command of the current screen that has the given label. */
	static void press(String label) throws Exception {
		Displayable current = screen();
		// Commands are not public in MIDP, so the emulator's getCommands is called by reflection;
		// the first label match wins.
		for (Object command : (Vector<?>) call(current, Displayable.class, "getCommands")) {
			if (((Command) command).getLabel().equals(label)) {
				fire((Command) command, current);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + current.getTitle());
	}

	/** Chooses the entry of the current list, as its select command does. */
	static void choose(String entry) throws Exception {
		List list = (List) screen();
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(entry)) {
				list.setSelectedIndex(i, true);
				// The options list answers its own Select command; other lists get SELECT_COMMAND,
				// as FileBrowser expects.
				if (list == options) {
					press("Select");
				} else {
					fire(List.SELECT_COMMAND, list);
				}
				return;
			}
		}
		throw new AssertionError("no entry " + entry + " in " + list.getTitle());
	}

	static void fire(Command command, Displayable on) {
		// Dispatches through the emulator's display access rather than calling the listener
		// directly.
		MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(command, on);
	}

	static Object call(Object target, Class<?> type, String method) throws Exception {
		Method m = type.getDeclaredMethod(method);
		m.setAccessible(true);
		return m.invoke(target);
	}

	static Object field(Object target, Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	/** Writes a picture whose every pixel differs from its neighbours, and returns it. */
	static BufferedImage picture(File file, int width, int height, String format) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Example: pixel (3,2) has red 133, green 42, blue 245.
				image.setRGB(x, y, (x * 37 + y * 11) << 16 | (x * y * 7 & 0xff) << 8 | (255 - y * 5 & 0xff));
			}
		}
		// Nested folders such as pictures/ are created first.
		file.getParentFile().mkdirs();
		ImageIO.write(image, format, file);
		return image;
	}

	/** Encodes the picture of the current preview and returns the PNG bytes it keeps. */
	static byte[] encode() throws Exception {
		Displayable preview = await("Photo Frame");
		press("PngEncode");
		awaitText("PNG encoded");
		press("Ok");
		// Ok must return to the preview before its kept bytes are read.
		await(preview.getTitle());
		// pngData is private, so it is read by reflection.
		return (byte[]) field(preview, preview.getClass(), "pngData");
	}
}
