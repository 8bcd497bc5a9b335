/**
 * Encodes the canvas's source image to PNG, then clears the canvas's info form and refills it. A
 * null result is reported as a failure. Otherwise the bytes are stored and the canvas is marked
 * encoded, with the size reported. The form is shown last.
 */
final class EncodeTask implements Runnable {
	private final PreviewCanvas canvas;

	EncodeTask(PreviewCanvas canvas) {
		this.canvas = canvas;
	}

	public final void run() {
		byte[] png = new PngEncoder(PreviewCanvas.getSourceImage(this.canvas), false).toPngBytes();
		PreviewCanvas.getInfoForm(this.canvas).deleteAll();
		if (png == null) {
			PreviewCanvas.getInfoForm(this.canvas).append("PNG encoding failed.");
		} else {
			PreviewCanvas.setPngData(this.canvas, png);
			PreviewCanvas.setEncoded(this.canvas, true);
			PreviewCanvas.getInfoForm(this.canvas).append("PNG encoded: " + png.length + " bytes");
		}
		J2MEPNGEncoderMidlet.display.setCurrent(PreviewCanvas.getInfoForm(this.canvas));
	}
}
