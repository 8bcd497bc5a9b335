/*
 * Stand-in for the MMAPI Manager, standing before the host's, whose createPlayer gives no player:
 * "capture://video" gives the phone's camera. The camera is a plain stand-in for the device: its
 * picture is the image file named by the system property camera.image.
 */
package javax.microedition.media;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.media.control.VideoControl;

import org.microemu.midp.media.BasicPlayer;

public final class Manager {
	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (!"capture://video".equals(locator)) {
			throw new MediaException("Unsupported locator: " + locator);
		}
		return new Camera();
	}

	/** The camera player, which is its own VideoControl. */
	static final class Camera extends BasicPlayer implements VideoControl {
		private BufferedImage picture;

		public void realize() throws MediaException {
			String path = System.getProperty("camera.image");
			if (path == null) {
				throw new MediaException("No camera: camera.image is not set");
			}
			try {
				BufferedImage read = ImageIO.read(new File(path));
				picture = new BufferedImage(read.getWidth(), read.getHeight(), BufferedImage.TYPE_INT_RGB);
				picture.getGraphics().drawImage(read, 0, 0, null);
			} catch (Exception e) {
				throw new MediaException("Camera cannot read " + path + ": " + e);
			}
			setState(REALIZED);
		}

		/**
		 * Here start throws on an unrealized player, while MMAPI's start realizes and prefetches
		 * it implicitly.
		 */
		public void start() throws MediaException {
			if (getState() == CLOSED || picture == null) {
				throw new MediaException("Camera is not realized");
			}
			super.start();
		}

		public void close() {
			setState(CLOSED);
		}

		public String getContentType() {
			return "video";
		}

		public Control[] getControls() {
			return new Control[] {this};
		}

		public Control getControl(String type) {
			return "VideoControl".equals(type) ? this : null;
		}

		/**
		 * Returns a still ImageItem of one snapshot whatever the mode and argument, not live
		 * video.
		 */
		public Object initDisplayMode(int mode, Object arg) {
			try {
				byte[] png = getSnapshot(null);
				return new ImageItem(null, Image.createImage(png, 0, png.length), ImageItem.LAYOUT_CENTER, "camera");
			} catch (MediaException e) {
				throw new IllegalStateException(e.getMessage());
			}
		}

		public void setDisplaySize(int width, int height) {
		}

		public void setVisible(boolean visible) {
		}

		public byte[] getSnapshot(String imageType) throws MediaException {
			String format;
			if (imageType == null || imageType.equals("encoding=png")) {
				format = "png";
			} else if (imageType.equals("encoding=jpeg")) {
				format = "jpeg";
			} else {
				throw new MediaException("Unsupported encoding: " + imageType);
			}
			if (picture == null) {
				throw new MediaException("Camera is not realized");
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(picture, format, out);
			} catch (IOException e) {
				throw new MediaException(e.toString());
			}
			return out.toByteArray();
		}
	}
}
