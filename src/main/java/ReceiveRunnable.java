/**
 * Calls receiveMessage on the form when run, so a message is read off the listener callback
 * thread.
 */
final class ReceiveRunnable implements Runnable {
	private final MmsReceiveForm form;

	ReceiveRunnable(MmsReceiveForm form) {
		this.form = form;
	}

	public final void run() {
		this.form.receiveMessage();
	}
}
