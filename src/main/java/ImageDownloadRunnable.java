/*
 * Fetches the form's URL and decodes the bytes into an image. It then opens the image in a new
 * PreviewCanvas and stores the data, image and canvas on the form. Any exception on the way is
 * shown as text on the form's info form.
 */
import javax.microedition.lcdui.Image;

final class ImageDownloadRunnable implements Runnable {
	private final ImageLoadForm form;

	ImageDownloadRunnable(ImageLoadForm form) {
		this.form = form;
	}

	public final void run() {
		try {
			byte[] data = ImageLoadForm.setImageData(this.form, ImageLoadForm.fetchImage(this.form, this.form.url));
			// createImage throws for bytes that are no picture, which lands in the catch.
			ImageLoadForm.setImage(this.form, Image.createImage(data, 0, data.length));
			ImageLoadForm.setViewer(this.form, new PreviewCanvas(2, data, ImageLoadForm.getImageExtension(this.form),
				ImageLoadForm.getMainForm(this.form), null));
			ImageLoadForm.getViewer(this.form).showImage(ImageLoadForm.getImage(this.form), null);
		} catch (Exception e) {
			ImageLoadForm.getInfoForm(this.form).deleteAll();
			ImageLoadForm.getInfoForm(this.form).append("Error - Exception:\n" + e.toString());
			J2MEPNGEncoderMidlet.display.setCurrent(ImageLoadForm.getInfoForm(this.form));
		}
	}
}
