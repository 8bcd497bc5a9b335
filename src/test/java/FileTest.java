/*
 * Runs the file browser over a folder holding a picture and a text file. The tests cover listing
 * and going up, the error for a non-picture, and drawing of the opened picture. They also cover
 * saving the encoded PNG, which must then fail for an existing name and for a missing folder. root
 * and photo are set once and shared by both tests.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class FileTest {
	private static File root;
	private static BufferedImage photo;

	@BeforeClass
	public static void start() throws Exception {
		root = new File(Phone.start(), ".microemulator/filesystem/e");
		photo = Phone.picture(new File(root, "pictures/photo.png"), 40, 30, "png");
		Files.write(new File(root, "pictures/notes.txt").toPath(), "no picture".getBytes());
	}

	/**
	 * Joins the current list's entries, each followed by a comma, for matching and for failure
	 * messages.
	 */
	private static String entries() {
		List list = (List) Phone.screen();
		StringBuilder entries = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			entries.append(list.getString(i)).append(',');
		}
		return entries.toString();
	}

	@Test(timeout = 30000)
	public void browsesFoldersAndOpensAPicture() throws Exception {
		Phone.browse("e/", "pictures/");
		// The two files may be listed in either order, after the leading "..".
		assertTrue(entries(), entries().matches("\\.\\.,(notes.txt,photo.png|photo.png,notes.txt),"));
		Phone.choose("..");
		Phone.folder("/e/");
		Phone.choose("..");
		Phone.folder("/");
		// Root names end in "/", as the browser's path joining needs.
		assertTrue(entries(), entries().contains("e/,"));
		Phone.browse("e/", "pictures/");

		Phone.choose("notes.txt");
		// notes.txt cannot be decoded, so the exception is shown and Ok returns to the same
		// folder.
		Phone.awaitText("Error - Exception");
		Phone.press("Ok");
		Phone.folder("/e/pictures/");

		Phone.choose("photo.png");
		PreviewCanvas preview = (PreviewCanvas) Phone.await("Photo Frame:40x30");
		// A repaint of a region inside the picture draws the picture there.
		Image shown = Image.createImage(preview.getWidth(), preview.getHeight());
		// This assumes the picture is centred on the canvas. That puts photo pixel (3, 2) at this
		// canvas position.
		int x = (preview.getWidth() - 40) / 2 + 3, y = (preview.getHeight() - 30) / 2 + 2;
		Graphics clipped = shown.getGraphics();
		// The clip holds just that pixel, so paint must draw the picture into a region lying
		// inside it.
		clipped.setClip(x, y, 1, 1);
		preview.paint(clipped);
		int[] pixel = new int[1];
		shown.getRGB(pixel, 0, 1, x, y, 1, 1);
		// Alpha is masked off on both sides, so only the colour is compared.
		assertEquals(photo.getRGB(3, 2) & 0xffffff, pixel[0] & 0xffffff);
		Phone.press("Back");
		Phone.folder("/e/pictures/");
	}

	@Test(timeout = 30000)
	public void savesTheEncodedPictureOnce() throws Exception {
		Phone.browse("e/", "pictures/");
		Phone.choose("photo.png");
		byte[] png = Phone.encode();

		Phone.press("Save");
		Form save = (Form) Phone.await("Save Image");
		((TextField) save.get(2)).setString("saved");
		((TextField) save.get(3)).setString("file:///e/");
		Phone.press("Save");
		Phone.awaitText("Image be saved on:\nfile:///e/saved.png");
		// The saved file must equal the PNG bytes the preview keeps.
		assertArrayEquals(png, Files.readAllBytes(new File(root, "saved.png").toPath()));

		Phone.press("Ok");
		Phone.await("Save Image");
		Phone.press("Save");
		// Saving again under the same name is refused.
		Phone.awaitText("File already exists.");

		Phone.press("Ok");
		Phone.await("Save Image");
		((TextField) save.get(3)).setString("file:///e/missing/");
		Phone.press("Save");
		// A folder that is not there is reported rather than created.
		Phone.awaitText("Dir not exists?");
	}
}
