import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form for editing the upload address; Upload posts the image on a separate thread, while Back and
 * Ok return to the previous screen.
 */
public final class UploadTask extends Form implements CommandListener {
    private TextField urlField;
    private Displayable previous;
    private byte[] imageData;
    private Form infoForm;

    //Editable URL (see also handleUploadImg.php)
    String url;
    
    private Command backCommand = new Command("Back", Command.BACK, 1);
    private Command uploadCommand = new Command("Upload", Command.BACK, 2);
	private Command okCommand = new Command("Ok", Command.OK, 3);

	public UploadTask(byte[] imageData, String url, Displayable previous) {
		super("Upload Image To Server - ");
		this.previous = previous;
		this.imageData = imageData;
		this.url = "http://upload.example/j2mepng/handleUploadImg.php";
		
		//Init TextFiled
		urlField = new TextField("Upoad image to: ", this.url, 80, TextField.URL);
		
		//Create info message form
		infoForm = new Form("INFO");
		// The info form shares this listener, so its Ok command arrives in commandAction below.
		infoForm.addCommand(okCommand);
		infoForm.setCommandListener(this);

		//Add commands
		addCommand(backCommand);
		addCommand(uploadCommand);

		append(urlField);
		setCommandListener(this);
		J2MEPNGEncoderMidlet.display.setCurrent(this);
	}

	/**
	 * Commands are told apart by identity, and they come from both this form and the info form.
	 */
	public final void commandAction(Command c, Displayable s) {
		//Upload command selected
		if (c == uploadCommand) {			
			//Update url attribut
			url = urlField.getString();
			
			//url doesn't begins with "http://"?
			if (url.toLowerCase().startsWith("http://") == false) {
				infoForm.deleteAll();
				infoForm.append("Missing http:// ?");
				J2MEPNGEncoderMidlet.display.setCurrent(infoForm);				
			}
			else {
				// The previous screen comes back first; the upload thread then replaces it with its
				// wait message, and with the info form when it succeeds or fails.
				J2MEPNGEncoderMidlet.display.setCurrent(previous);
				//Upoad to server, running in its own thread
				new Thread(new UploadRunnable(this)).start();
			}
		}

		//Back command selected
		else if (c == backCommand) {
			J2MEPNGEncoderMidlet.display.setCurrent(previous);
		}

		//Ok command selected
		else if (c == okCommand) {
			J2MEPNGEncoderMidlet.display.setCurrent(previous);
		}
	}

	/**
	 * PUBLIC METHOD: 
	 * Uploads an image to server.
	 *   
	 * @param imageData
	 * @param url
	 */
	public final void upload(byte[] imageData, String url) {
		// Blocks on network I/O, so it must run off the event thread. The image is the raw POST
		// body. A 200 or 100 reply shows the server's text, and any other code or I/O failure
		// shows an error on the info form.
		HttpConnection connection;
        OutputStream outStream;
        DataInputStream inStream;
        int resCode;
        StringBuffer buf;
        int c;

        try {
        	//Create and open HTTP connection with YOUR url
            connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE);

            //Set POST method and add some headers
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("HTTP-Version", "HTTP/1.0");
            connection.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.0");
            connection.setRequestProperty("Content-Type", "image/png");

            //Convert int to string
            connection.setRequestProperty("Content-Length", String.valueOf(imageData.length));

            //Open output strem and upload image
            outStream = connection.openOutputStream();
            // The whole array is sent in one write, so the Content-Length header set above equals
            // imageData.length.
            outStream.write(imageData);
            System.out.println(String.valueOf(imageData.length));

            //Get response code from server and process it (200 OK or 100 Continue)
            if ((resCode = connection.getResponseCode()) == HttpConnection.HTTP_OK ||
                resCode == 100) {
                inStream = connection.openDataInputStream();
                buf = new StringBuffer();

                //Read response data (any message from the server)
                while ((c = inStream.read()) != -1) {
                    // Each response byte becomes one char, so only single-byte text shows as the
                    // server sent it.
                    buf.append((char) c);
                }
                
                //Display result
        		infoForm.deleteAll();
        		infoForm.append(buf.toString());
        		J2MEPNGEncoderMidlet.display.setCurrent(infoForm);

                //Close connection
                connection.close();
            }

            //Unexpected response code
            else {
                // Throwing sends unexpected codes to the same error display as I/O failures.
                throw new IOException("HTTP response code: " + resCode);
            }
        }
        
        //Display exceptions
        catch (IOException ex) {
        	infoForm.deleteAll();
    		infoForm.append("Error - Exception:\n" + ex.toString());
    		J2MEPNGEncoderMidlet.display.setCurrent(infoForm); 
        }
	}

	static Form getInfoForm(UploadTask uploadTask) {
		return uploadTask.infoForm;
	}

	static byte[] getImageData(UploadTask uploadTask) {
		return uploadTask.imageData;
	}

}
