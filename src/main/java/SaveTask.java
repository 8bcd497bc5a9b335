import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Form for choosing a file name and directory; Save writes the image bytes to directory + name +
 * extension on a separate thread.
 */
public final class SaveTask extends Form implements CommandListener {
	private byte[] imageData;
	private TextField nameField;
	private TextField dirField;
	private Command backCommand;
	private Command saveCommand;
	private Displayable previous;
	private Form infoForm;
	private ImageItem preview;
	private String extension;
	private Command okCommand = new Command("Ok", Command.OK, 3);
	
	public SaveTask(Image image, byte[] imageData, String extension, Displayable previous) {
		super("Save Image - ");
		backCommand = new Command("Back", Command.BACK, 1);
		saveCommand = new Command("Save", Command.BACK, 2);
		this.imageData = imageData;
		this.extension = extension;  
		this.previous = previous;

		//Query the file connection API version (the result is not used)
		System.getProperty("microedition.io.file.FileConnection.version");

		//Create preview image
		preview = new ImageItem(null, scaleHalf(image, 1, 2), ImageItem.LAYOUT_NEWLINE_AFTER, "image");
		preview.setLayout(ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_NEWLINE_AFTER);

		//Create textfield for the image file name
		nameField = new TextField("Save image as: ", "test", 20, TextField.ANY);
  
		//Create textfield for the directory
		dirField = new TextField("In directory: ", "file:///e:/", 20, TextField.ANY);

		//Create info message form
		infoForm = new Form("INFO");
		infoForm.addCommand(okCommand);
		// Ok on the info form returns to this form, not to the previous screen, so a new name can
		// be typed after a failed save.
		infoForm.setCommandListener(this);
		
		//Add commands
		addCommand(backCommand);
		addCommand(saveCommand);

		this.setCommandListener(this);
		append(preview);
		append(new StringItem(null, "================="));
		nameField.setLayout(Item.LAYOUT_LEFT);
		append(nameField);
		append(dirField);
		J2MEPNGEncoderMidlet.display.setCurrent(this);
	}

	public final void commandAction(Command c, Displayable s) {
		//Save command selected
		if (c == saveCommand) {
			infoForm.deleteAll();
			infoForm.append("Saving, please wait... \n");
			// The wait message is shown before the worker starts, so the worker's result replaces
			// it.
			J2MEPNGEncoderMidlet.display.setCurrent(infoForm);    	   
			
			String path = dirField.getString();
			if (!path.endsWith("/")) path += "/";
			path += nameField.getString() + extension;
			
			if (path != "") {
				new Thread(new SaveTask2(this, path)).start();
			}
		}

		//Back command selected
		else if (c == backCommand) {
			J2MEPNGEncoderMidlet.display.setCurrent(previous);
		}
		
		//Ok command selected
		else if (c == okCommand) {
			J2MEPNGEncoderMidlet.display.setCurrent(this);
		}
	}

	/**
	 * Returns an image of half the width and height, using integer division, so 5x3 becomes 2x1.
	 */
	private static Image scaleHalf(Image image, int n, int d) {
		int w = image.getWidth();
		int h = image.getHeight();
		int w2 = w / 2;
		int h2 = h / 2;
		Image image2;
		Graphics g;

		image2 = Image.createImage(w2, h2);
		g = image2.getGraphics();

		//Scale image
		for (int y = 0; y < h2; y++) {
			for (int x = 0; x < w2; x++) {
				g.setClip(x, y, 1, 1);
				// Drawing the source at offset x - x*w/w2 puts source column x*w/w2 under the 1x1
				// clip; for an even width that is column 2x.
				g.drawImage(image, x-((x*w)/w2), y-((y*h)/h2), Graphics.TOP | Graphics.LEFT);
			}
		}

		// Gives an immutable copy of the drawn image.
		image2 = Image.createImage(image2);
		return image2;
	}

	/**
	 * Static accessors let SaveTask2 reach the private fields.
	 */
	static Form getInfoForm(SaveTask saveTask) {
		return saveTask.infoForm;
	}

	static byte[] getImageData(SaveTask saveTask) {
		return saveTask.imageData;
	}
}
