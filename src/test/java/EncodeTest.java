import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

public class EncodeTest {
	private static BufferedImage source;

	@BeforeClass
	public static void start() throws Exception {
		File home = Phone.start();
		source = Phone.picture(new File(home, ".microemulator/filesystem/e/photo.png"), 37, 23, "png");
	}

	private static void openPhoto() throws Exception {
		Phone.home();
		Phone.choose("From File");
		Phone.folder("/");
		Phone.choose("e/");
		Phone.folder("/e/");
		Phone.choose("photo.png");
	}

	@Test(timeout = 30000)
	public void pngEncodeGivesEveryPixelOfThePicture() throws Exception {
		openPhoto();
		byte[] png = Phone.encode();
		BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(png));
		assertEquals(37, decoded.getWidth());
		assertEquals(23, decoded.getHeight());
		for (int y = 0; y < 23; y++) {
			for (int x = 0; x < 37; x++) {
				assertEquals(x + "," + y, source.getRGB(x, y), decoded.getRGB(x, y));
			}
		}
	}

	@Test(timeout = 30000)
	public void saveUploadAndSendAskForTheEncodeFirst() throws Exception {
		openPhoto();
		for (String command : new String[] {"Save", "Upload", "Send"}) {
			Phone.await("Photo Frame:37x23");
			Phone.press(command);
			Phone.awaitText("Please encode to PNG first!");
			Phone.press("Ok");
		}
	}
}
