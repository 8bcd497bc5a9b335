final class FolderOpenTask implements Runnable {
    private final String path;

    private final FileBrowser browser;

    FolderOpenTask(final FileBrowser browser, final String url) {
        this.browser = browser;
        this.path = url;
    }

    /**
     * Shows the given folder on the runnable's thread.
     */
    public final void run() {
        browser.showFolder(path);
    }
}
