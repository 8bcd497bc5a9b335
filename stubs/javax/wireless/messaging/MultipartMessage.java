/*
 * Stand-in for the WMA 2.0 MultipartMessage (an MMS), which no registry serves: only the members
 * the project calls.
 */
package javax.wireless.messaging;

public interface MultipartMessage extends Message {
	String getSubject();

	void setSubject(String subject);

	MessagePart[] getMessageParts();

	void addMessagePart(MessagePart part);
}
