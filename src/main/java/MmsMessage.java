/*
 * Collects the subject, destination and parts of an outgoing message until MmsSendThread copies
 * them into a platform message. setAddress throws IllegalArgumentException on a bad destination,
 * and the sending form shows that as an error text.
 */
import java.util.Vector;

import javax.wireless.messaging.MessagePart;

public final class MmsMessage {
	private String subject;
	private String address;
	private Vector parts = new Vector();

	public MmsMessage() {
	}

	public final String getSubject() {
		return this.subject;
	}

	public final void setSubject(String subject) {
		this.subject = subject;
	}

	public final String getAddress() {
		return this.address;
	}

	public final void setAddress(String address) {
		String prefix = "mms://";
		boolean valid = address.startsWith(prefix) && this.isNumber(address.substring(prefix.length()));

		if (!valid) {
			throw new IllegalArgumentException("Invalid phone number");
		} else {
			this.address = address;
		}
	}

	public final MessagePart[] getParts() {
		// A new array is made on each call, so callers can't change the vector's length.
		MessagePart[] result = new MessagePart[this.parts.size()];
		this.parts.copyInto(result);
		return result;
	}

	public final void addPart(MessagePart part) {
		this.parts.addElement(part);
	}

	// Accepts a non-empty string of digits with an optional leading '+'.
	private boolean isNumber(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 0) {
			return false;
		} else {
			boolean hasPlus = chars[0] == '+';
			int start = hasPlus ? 1 : 0;

			for(int i = start; i < chars.length; ++i) {
				if (!Character.isDigit(chars[i])) {
					return false;
				}
			}

			// Covers a lone "+": start is 1, the loop does nothing, and 1 > 1 is false.
			return chars.length > start;
		}
	}
}
