/**
 * Runs startListening for the form once its thread starts.
 */
final class StartListeningRunnable implements Runnable {
	private final MmsReceiveForm form;

	StartListeningRunnable(MmsReceiveForm form) {
		this.form = form;
	}

	public final void run() {
		MmsReceiveForm.startListening(this.form);
	}
}
