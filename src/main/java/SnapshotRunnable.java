/**
 * Wraps CameraForm.takeSnapshot for one form as a Runnable.
 */
final class SnapshotRunnable implements Runnable {
	private final CameraForm form;

	SnapshotRunnable(CameraForm form) {
		this.form = form;
	}

	public final void run() {
		CameraForm.takeSnapshot(this.form);
	}
}
