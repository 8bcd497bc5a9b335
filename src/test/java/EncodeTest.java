/*
 * Encodes a 37x23 picture from the emulated file system and checks the PNG bytes themselves: chunk
 * CRCs and every pixel. It also checks that Save, Upload and Send each refuse until the picture is
 * encoded.
 */
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

public class EncodeTest {
	private static BufferedImage source;

	@BeforeClass
	public static void start() throws Exception {
		File home = Phone.start();
		// .microemulator/filesystem/e under the fresh user.home is the emulator root that
		// browse("e/") lists.
		source = Phone.picture(new File(home, ".microemulator/filesystem/e/photo.png"), 37, 23, "png");
	}

	@Test(timeout = 30000)
	public void pngEncodeGivesEveryPixelOfThePictureInChecksummedChunks() throws Exception {
		Phone.browse("e/");
		Phone.choose("photo.png");
		byte[] png = Phone.encode();
		// Skips the 8-byte PNG signature; each chunk is then length, 4-byte type, data and CRC.
		ByteBuffer chunks = ByteBuffer.wrap(png, 8, png.length - 8);
		while (chunks.hasRemaining()) {
			int length = chunks.getInt();
			CRC32 crc = new CRC32();
			// The CRC covers type and data, length + 4 bytes starting right after the length
			// field.
			crc.update(png, chunks.position(), length + 4);
			chunks.position(chunks.position() + length + 4);
			// The stored CRC is unsigned, so it is masked into a long to match CRC32.getValue().
			assertEquals(crc.getValue(), chunks.getInt() & 0xffffffffL);
		}
		BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(png));
		assertEquals(37, decoded.getWidth());
		assertEquals(23, decoded.getHeight());
		for (int y = 0; y < 23; y++) {
			for (int x = 0; x < 37; x++) {
				// Each pixel must match the source exactly.
				assertEquals(x + "," + y, source.getRGB(x, y), decoded.getRGB(x, y));
			}
		}
	}

	@Test(timeout = 30000)
	public void saveUploadAndSendAskForTheEncodeFirst() throws Exception {
		Phone.browse("e/");
		Phone.choose("photo.png");
		// After each refusal, Ok returns to the preview, which the next round awaits first.
		for (String command : new String[] {"Save", "Upload", "Send"}) {
			Phone.await("Photo Frame:37x23");
			Phone.press(command);
			Phone.awaitText("Please encode to PNG first!");
			Phone.press("Ok");
		}
	}
}
