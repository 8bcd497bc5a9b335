/*
 * Sends one MmsMessage as a multipart message on its own thread and reports the result on the
 * given status form. run adds the application ID to the address, copies the subject and every part
 * into a platform message and sends it. It closes the connection afterwards, whether or not
 * sending failed.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Form;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;

public final class MmsSendThread extends Thread {
	private MmsMessage message;
	private String appId;
	private Form statusForm;

	public MmsSendThread(MmsMessage message, String appId, Form statusForm) {
		this.message = message;
		this.appId = appId;
		this.statusForm = statusForm;
	}

	public final void run() {
		String to = this.message.getAddress() + ":" + appId;

		MessageConnection mmsConn = null;

		try {

			mmsConn = (MessageConnection)Connector.open(to);

			MultipartMessage mmsMessage = (MultipartMessage)mmsConn.newMessage("multipart");
			mmsMessage.setAddress(to);

			MessagePart[] parts = this.message.getParts();

			for(int i = 0; i < parts.length; ++i) {
				mmsMessage.addMessagePart(parts[i]);
			}

			mmsMessage.setSubject(message.getSubject());
			mmsConn.send(mmsMessage);

			statusForm.deleteAll();
			statusForm.append("Image sent successly to " + message.getAddress());
			J2MEPNGEncoderMidlet.display.setCurrent(statusForm);
		} catch (Exception e) {
			e.printStackTrace();
			statusForm.deleteAll();
			statusForm.append("Error - Exception:\n" + e.toString());
			J2MEPNGEncoderMidlet.display.setCurrent(statusForm);
		}

		// This sits after the try, so the connection is closed on success and on failure; a close
		// error is only printed.
		try {
			if (mmsConn != null) {
				mmsConn.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
