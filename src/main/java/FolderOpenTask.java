/**
 * Runnable that asks the given browser to show the folder at the stored path when its thread runs.
 */
final class FolderOpenTask implements Runnable {
    private final String path;

    private final FileBrowser browser;

    FolderOpenTask(final FileBrowser browser, final String path) {
        this.browser = browser;
        this.path = path;
    }

    public final void run() {
        browser.showFolder(path);
    }
}
