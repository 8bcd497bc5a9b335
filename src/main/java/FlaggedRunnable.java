final class FlaggedRunnable implements Runnable {
	private final String str;
	private final boolean flag;
	private final FileBrowser browser;

	FlaggedRunnable(FileBrowser browser, String str, boolean flag) {
		this.browser = browser;
		this.str = str;
		this.flag = flag;
	}

	public final void run() {
		browser.open(this.str, this.flag);
	}
}
