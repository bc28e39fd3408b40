package com.elrorio.inspect;

import com.elrorio.inet.email.EmailAddress;

/**
 * <b>Class-level Comment:</b>
 * This subclass of <code>Exception</code> represents an invalid email exception.
 */
public class InvalidEmailException extends Exception {
	private static final String[] messages;
			
	/**
	 * IO Error
	 */
	public static final int IO_ERROR = 0;
	
	/**
	 * Invalid syntax error
	 */
	public static final int INVALID_SYNTAX_ERROR = 100;
	
	/**
	 * Denied domain error
	 */
	public static final int DENIED_DOMAIN_ERROR = 200;
	
	/**
	 * Invalid domain error
	 */
	public static final int INVALID_DOMAIN_ERROR = 300;

	/**
	 * Invalid mx error
	 */
	public static final int INVALID_MX_ERROR = 400;
	
	/**
	 * Invalid user error
	 */
	public static final int INVALID_USER_ERROR = 500;
	
	private EmailAddress address;
	private int errorCode = IO_ERROR;

	/* Creates a <code>InvalidEmailException</code>.
	 * 
	 * @param message The detail message
	 * @param email The invalid email
	 */
	public InvalidEmailException(String message, String email) {
		super(message);
		
		address = new EmailAddress(email);
	}
	
	/* Creates a <code>InvalidEmailException</code>.
	 * 
	 * @param message The detail message
	 * @param email The invalid email
	 * @param cause The cause
	 */
	public InvalidEmailException(String message, String email, Throwable cause) {
		super(message, cause);
		
		address = new EmailAddress(email);
	}

	/**
	 * Creates a <code>InvalidEmailException</code>.
	 * 
	 * @param address Email address
	 * @param errorCode Error code
	 */
	public InvalidEmailException(String address, int errorCode) {
		this.address = new EmailAddress(address);
		this.errorCode = errorCode;
	}
	
	/**
	 * The email contained by the exception
	 * 
	 * @return The email as string
	 */
	public String getEmail(){
		return address.toString();		
	}
	
	/**
	 * Error code identifying the error
	 * 
	 * @return error code
	 */
	public int getErrorCode() {
		return errorCode;
	}
	
	/**
	 * Error message
	 * 
	 * @return The error message
	 */
	@Override
	public String getMessage() {
		String label = EmailInspectionLevel.getLabel();
		Throwable cause = getCause();
		if (label == null) {
			if (cause == null) {
				String result = messages[4];
				if (label == null)
					switch (errorCode) {
					case INVALID_USER_ERROR:
						result = new StringBuilder().append(messages[2]).append(address.getEmail()).append(messages[3]).toString();
						if (label == null)
							return result;
					case INVALID_MX_ERROR:
						result = messages[5] + address.getDomain();
						if (label == null)
							return result;
					case INVALID_DOMAIN_ERROR:
						result = messages[7] + address.getDomain();
						if (label == null)
							return result;
					case DENIED_DOMAIN_ERROR:
						result = messages[6] + address.getDomain();
						if (label == null)
							return result;
					case INVALID_SYNTAX_ERROR:
						result = new StringBuilder().append(messages[0]).append(address.getEmail()).append(messages[1]).toString();
						return result;
					}
				return result;
			}
			cause = getCause();
		}
		return cause.getMessage();
	}
	
	// Decodes the message table.
	static {
		String[] values = new String[8];
		int index = 0;
		String data = "";
		int length = ""
				.length();
		char chunkLength = '\u001b';
		int offset = -1;
		outer:
		while (true) {
			int seed = 102;
			offset++;
			String chunk = data.substring(offset, Math.min(offset + chunkLength, data.length()));
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int i = 0; i < chars.length; i++) {
					int key;
					switch (i % 7) {
					case 0: key = 121; break;
					case 1: key = 61; break;
					case 2: key = 27; break;
					case 3: key = 83; break;
					case 4: key = 10; break;
					case 5: key = 95; break;
					default: key = 45; break;
					}
					chars[i] = (char) (chars[i] ^ (seed ^ key));
				}
				String value = new String(chars).intern();
				values[index++] = value;
				if (stage == 0) {
					if ((offset += chunkLength) < length) {
						chunkLength = data.charAt(offset);
					} else {
						messages = values;
						break outer;
					}
				} else {
					if ((offset += chunkLength) < length) {
						chunkLength = data.charAt(offset);
						continue outer;
					}
					data = "";
					length = ""
							.length();
					chunkLength = '"';
					offset = -1;
				}
				seed = 20;
				offset++;
				chunk = data.substring(offset, Math.min(offset + chunkLength, data.length()));
				stage = 0;
			}
		}
	}
}
