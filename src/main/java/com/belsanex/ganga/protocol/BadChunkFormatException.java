package com.belsanex.ganga.protocol;

/**
 * The Class BadChunkFormatException.
 */
public class BadChunkFormatException extends Exception {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;
	
	/** The i message. */
	String iMessage;

	/**
	 * Instantiates a new bad chunk format exception.
	 *
	 * @param msg the msg
	 */
	public BadChunkFormatException(String msg) {
		super(msg);
		iMessage = msg;
	}

	/**
	 * Instantiates a new bad chunk format exception.
	 */
	public BadChunkFormatException() {
		iMessage = "";
	}

	/* (non-Javadoc)
	 * @see java.lang.Throwable#toString()
	 */
	public String toString() {
		// Returns the bare message without the class name; the no-argument constructor sets an
		// empty string so this does not return null.
		return iMessage;
	}
}
