/*
 * Stand-in for the phone's MMS service, which the host lacks: a loopback inside this JVM.
 * "mms://:<appId>" opens the server connection of an application id, "mms://<number>:<appId>" a
 * client connection. A message sent is stamped with the time and waits in the queue of its
 * application id until the server connection takes it.
 */
package org.microemu.cldc.mms;

import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {
	private static final String PREFIX = "mms://";

	/** Messages waiting for each application id. */
	private static final Hashtable queues = new Hashtable();

	/** Open server connections by application id. */
	private static final Hashtable servers = new Hashtable();

	private String address;
	private String appId;
	private boolean open;
	private MessageListener listener;

	public javax.microedition.io.Connection open(String name) throws IOException {
		Connection connection = new Connection();
		connection.address = name;
		connection.appId = appIdOf(name);
		if (name.startsWith(PREFIX + ":")) {
			connection.open = true;
			servers.put(connection.appId, connection);
		}
		return connection;
	}

	private static String appIdOf(String address) {
		int colon = address.lastIndexOf(':');
		if (!address.startsWith(PREFIX) || colon < PREFIX.length()) {
			throw new IllegalArgumentException("Invalid MMS address: " + address);
		}
		return address.substring(colon + 1);
	}

	private static Vector queueOf(String appId) {
		synchronized (queues) {
			Vector queue = (Vector) queues.get(appId);
			if (queue == null) {
				queue = new Vector();
				queues.put(appId, queue);
			}
			return queue;
		}
	}

	public Message newMessage(String type) {
		return newMessage(type, address);
	}

	public Message newMessage(String type, String address) {
		if (!"multipart".equals(type)) {
			throw new IllegalArgumentException("Unsupported message type: " + type);
		}
		MultipartMessageImpl message = new MultipartMessageImpl();
		message.setAddress(address);
		return message;
	}

	/**
	 * Always 1 in this stub, whatever the message's size or content, whereas WMA defines this as
	 * the number of protocol segments needed to send the message, with 0 for a message that cannot
	 * be sent.
	 */
	public int numberOfSegments(Message message) {
		return 1;
	}

	public void send(Message message) throws IOException {
		MultipartMessageImpl mms = (MultipartMessageImpl) message;
		mms.timestamp = new Date();
		Vector queue = queueOf(appIdOf(mms.getAddress()));
		synchronized (queue) {
			queue.addElement(mms);
			queue.notifyAll();
		}
		Connection server = (Connection) servers.get(appIdOf(mms.getAddress()));
		if (server != null) {
			server.notifyListener();
		}
	}

	public Message receive() throws IOException {
		Vector queue = queueOf(appId);
		synchronized (queue) {
			while (queue.isEmpty()) {
				if (!open) {
					throw new IOException("Connection closed");
				}
				try {
					queue.wait();
				} catch (InterruptedException e) {
					throw new java.io.InterruptedIOException(e.toString());
				}
			}
			Message message = (Message) queue.elementAt(0);
			queue.removeElementAt(0);
			return message;
		}
	}

	public void setMessageListener(MessageListener listener) throws IOException {
		this.listener = listener;
		int waiting = queueOf(appId).size();
		for (int i = 0; i < waiting; i++) {
			notifyListener();
		}
	}

	private void notifyListener() {
		final MessageListener target = listener;
		if (target != null && open) {
			new Thread(new Runnable() {
				public void run() {
					target.notifyIncomingMessage(Connection.this);
				}
			}).start();
		}
	}

	public void close() throws IOException {
		if (open) {
			open = false;
			servers.remove(appId, this);
			Vector queue = queueOf(appId);
			synchronized (queue) {
				queue.notifyAll();
			}
		}
	}

	/** The service's own multipart message. */
	static final class MultipartMessageImpl implements MultipartMessage {
		private String address;
		private Date timestamp;
		private String subject;
		private final Vector parts = new Vector();

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			return timestamp;
		}

		public String getSubject() {
			return subject;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public MessagePart[] getMessageParts() {
			MessagePart[] result = new MessagePart[parts.size()];
			parts.copyInto(result);
			return result;
		}

		public void addMessagePart(MessagePart part) {
			parts.addElement(part);
		}
	}
}
