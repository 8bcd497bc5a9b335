/*
 * Loads the selected demo resource as an image and as raw bytes off the event thread, then shows
 * both in a PreviewCanvas that returns to the demo list. Any exception replaces the loading form's
 * text with the error and shows that form.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Image;

final class ResourceLoadRunnable implements Runnable {
	private final DemoForm demoForm;

	ResourceLoadRunnable(DemoForm demoForm) {
		this.demoForm = demoForm;
	}

	public final void run() {
		try {
			DemoForm.setDemoImage(demoForm, Image.createImage(DemoForm.getSelectedPath(demoForm)));
			// createImage gives no access to the encoded bytes, so the resource is opened a second
			// time to read them.
			InputStream is = DemoForm.getMidlet(demoForm).getClass().getResourceAsStream(DemoForm.getSelectedPath(demoForm));

			byte[] buffer = new byte[2048];
			// One read call returns at most 2048 bytes, and the copy keeps exactly the count it
			// reports. A -1 from an empty stream makes the array size negative, which ends in the
			// catch.
			int length = is.read(buffer, 0, 2048);
			byte[] data = new byte[length];

			for(int i = 0; i < length; ++i) {
				data[i] = buffer[i];
			}

			is.close();

			// The extension is fixed at ".jpg" whatever the resource holds.
			DemoForm.setPreviewCanvas(demoForm, new PreviewCanvas(2, data, ".jpg", DemoForm.getDemoList(demoForm),
				null));
			DemoForm.getPreviewCanvas(demoForm).showImage(DemoForm.getDemoImage(demoForm), null);
			DemoForm.getDisplay(demoForm).setCurrent(DemoForm.getPreviewCanvas(demoForm));
		} catch (Exception e) {
			DemoForm.getLoadingForm(demoForm).deleteAll();
			DemoForm.getLoadingForm(demoForm).append("Error - Exception:\n" + e.toString());
			DemoForm.getDisplay(demoForm).setCurrent(DemoForm.getLoadingForm(demoForm));
		}

	}
}
