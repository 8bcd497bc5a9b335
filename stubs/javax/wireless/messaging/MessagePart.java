/*
 * Stand-in for the WMA 2.0 MessagePart (one part of an MMS), which no registry serves: only the
 * members the project calls.
 */
package javax.wireless.messaging;

public class MessagePart {
	private final byte[] content;
	private final String mimeType;
	private final String contentLocation;

	/**
	 * Drops contentId and encoding, which WMA's MessagePart keeps.
	 */
	public MessagePart(byte[] contents, int offset, int length, String mimeType, String contentId,
			String contentLocation, String encoding) {
		this.content = new byte[length];
		System.arraycopy(contents, offset, this.content, 0, length);
		this.mimeType = mimeType;
		this.contentLocation = contentLocation;
	}

	public byte[] getContent() {
		return content;
	}

	public String getMIMEType() {
		return mimeType;
	}

	public String getContentLocation() {
		return contentLocation;
	}
}
