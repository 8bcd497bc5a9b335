/**
 * Runs on a thread to open a browser path: a path ending in "/" or equal to ".." opens as a
 * folder, and any other path opens as a file.
 */
final class FileOpenTask implements Runnable {
    private final String    path;
    private final FileBrowser browser;

    FileOpenTask(final FileBrowser browser, final String path) {
        this.browser = browser;
        this.path = path;
    }

    public final void run() {
	if (path.endsWith("/") || path.equals("..")) {
	    browser.openFolder(path);
	} else {
	    browser.openFile(path);
	}
    }
}
