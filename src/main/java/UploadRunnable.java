/**
 * Shows the wait text on the task's info form, then runs the task's upload of its image data to
 * its url, all on this thread.
 */
final class UploadRunnable implements Runnable {
	private final UploadTask task;

	UploadRunnable(UploadTask task) {
		this.task = task;
	}

	public final void run() {
		UploadTask.getInfoForm(this.task).deleteAll();
		UploadTask.getInfoForm(this.task).append("Uploading, please wait... \n");
		J2MEPNGEncoderMidlet.display.setCurrent(UploadTask.getInfoForm(this.task));
		this.task.upload(UploadTask.getImageData(this.task), this.task.url);
	}
}
