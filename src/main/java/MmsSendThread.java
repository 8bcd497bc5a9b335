import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;

public final class MmsSendThread extends Thread {
	private MmsMessage message;
	private String appId;

	public MmsSendThread(MmsMessage message, String appId) {
		this.message = message;
		this.appId = appId;
	}

	public final void run() {
		String to;
		to = this.message.getAddress() + ":" + appId;

		MessageConnection mmsConn;
		mmsConn = null;

		try {

			mmsConn = (MessageConnection)Connector.open(to);

			MultipartMessage mmsMessage;
			(mmsMessage = (MultipartMessage)mmsConn.newMessage("multipart")).setAddress(to);

			MessagePart[] parts = this.message.getParts();

			for(int i = 0; i < parts.length; ++i) {
				mmsMessage.addMessagePart(parts[i]);
			}

			mmsMessage.setSubject(message.getSubject());
			mmsConn.send(mmsMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (mmsConn != null) {
				mmsConn.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
