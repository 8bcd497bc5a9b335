/**
 * Runs FileBrowser.loadImage for the given browser once its thread starts.
 */
final class ImageLoadRunnable implements Runnable {
	private final FileBrowser browser;

	ImageLoadRunnable(FileBrowser browser) {
		this.browser = browser;
	}

	public final void run() {
		FileBrowser.loadImage(this.browser);
	}
}
