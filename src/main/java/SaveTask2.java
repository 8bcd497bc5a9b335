/*
 * Writes the encoded image bytes held by a SaveTask to a file path on its own thread, then reports
 * on that task's info form. It opens the path read-write, leaves an existing file untouched,
 * otherwise creates it and writes every byte, showing the saved path or the exception text.
 */
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

final class SaveTask2 implements Runnable {
	private final String path;
	private final SaveTask saveTask;

	SaveTask2(SaveTask saveTask, String path) {
		this.saveTask = saveTask;
		this.path = path;
	}					

	public final void run() {
		FileConnection file = null;
		OutputStream os = null;
		try {
			file = (FileConnection) Connector.open(path, Connector.READ_WRITE);

			//File already exists?
			if (file.exists() == true) {
				// On an existing file nothing is written; only the prompt for another name
				// appears.
				file.close();
				SaveTask.getInfoForm(saveTask).deleteAll();
				SaveTask.getInfoForm(saveTask).append("File already exists.\nPlease provide a different file name.");
				J2MEPNGEncoderMidlet.display.setCurrent(SaveTask.getInfoForm(saveTask)); 
			}

			else {
				file.create();
				os = file.openOutputStream();

				//Save image
				for (int i = 0; i < SaveTask.getImageData(saveTask).length; i++) {	
					// Each byte goes out in its own write call, and the array is fetched through
					// the accessor every time.
					os.write(SaveTask.getImageData(saveTask)[i]);	    	    	   		
				}

				file.close();
				os.close();
				SaveTask.getInfoForm(saveTask).deleteAll();
				SaveTask.getInfoForm(saveTask).append("Image be saved on:\n" + path);
				J2MEPNGEncoderMidlet.display.setCurrent(SaveTask.getInfoForm(saveTask));
			}
		}
		catch (Exception e) {
			// Any failure from these closes is swallowed, so the error message below is still
			// shown.
			try {
				if (os != null) {
					os.close();
				}
				if (file != null) {
					file.close();
				}
			} catch (Exception ex) {
				//do nothing
			}
			SaveTask.getInfoForm(saveTask).deleteAll();
			SaveTask.getInfoForm(saveTask).append("Error:\n" + e.toString() + "\nDir not exists?");
			J2MEPNGEncoderMidlet.display.setCurrent(SaveTask.getInfoForm(saveTask));    	   
		}
	}
}
