/**
 * Runs browser.open with the name and folder flag fixed at construction, so that the call can run
 * on a thread of its own.
 */
final class FlaggedRunnable implements Runnable {
	private final String name;
	private final boolean folder;
	private final FileBrowser browser;

	FlaggedRunnable(FileBrowser browser, String name, boolean folder) {
		this.browser = browser;
		this.name = name;
		this.folder = folder;
	}

	public final void run() {
		browser.open(this.name, this.folder);
	}
}
