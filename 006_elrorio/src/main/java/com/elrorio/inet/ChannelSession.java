package com.elrorio.inet;

import com.elrorio.inet.messages.SessionException;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ChannelSession extends AbstractSession2 {

	public static final String channelType = decodeText(toChars(""));

	private static final String[] encodedStrings = {
			decodeText(toChars("")),
			decodeText(toChars("")),
			decodeText(toChars("")),
			decodeText(toChars("")),
			decodeText(toChars("")),
			decodeText(toChars("")),
			decodeText(toChars("")),
			decodeText(toChars("")),
			decodeText(toChars("")),
			decodeText(toChars("")),
	};

	public static ChannelSession open(long localWindowSize, long localMaxPacketSize, AbstractSession session) throws IOException, SessionException {
		Assert.notNull(session);
		long newCounter = session.getCounter();
		OpenConfirmation confirmation = session.request(new Notification2(channelType, newCounter, localWindowSize, localMaxPacketSize, new byte[0]));
		ChannelConfig config = new ChannelConfig(channelType, newCounter, localWindowSize, localMaxPacketSize, confirmation.getSenderChannel(), confirmation.getInitialWindowSize(), confirmation.getMaxPacketSize());
		return new ChannelSession(config, session);
	}

	private ChannelSession(ChannelConfig config, AbstractSession session) {
		super(config, session);
	}

	public void exec(String command, RequestData data, byte[] baseData) throws SessionException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			BytesCodec2.writeString(command.getBytes(encodedStrings[0]), baos);
			data.writeTo(baos);
			BytesCodec2.writeString(baseData, baos);
			sendRequest(new ChannelRequest(getLocalWindow(), encodedStrings[1], false, baos.toByteArray()));
		} catch(IOException e) {
			throw new SessionException(e);
		}
	}

	public void openUnsupported() {
		throw new UnsupportedOperationException();
	}

	public ChannelResponse requestUnsupported() {
		throw new UnsupportedOperationException();
	}



	public synchronized void setEnv(String name, String value) throws IOException, SessionException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		BytesCodec2.writeString(name.getBytes(encodedStrings[7]), baos);
		BytesCodec2.writeString(value.getBytes(encodedStrings[7]), baos);
		sendRequest(new ChannelRequest(getLocalWindow(), encodedStrings[6], false, baos.toByteArray()));
	}


	public synchronized void sendEof() throws IOException, SessionException {
		sendRequest(new ChannelRequest(getLocalWindow(), encodedStrings[3], false));
	}

	public synchronized void sendString(String cmd) throws IOException, SessionException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BytesCodec2.writeString(cmd.getBytes(encodedStrings[0]), out);
		sendRequest(new ChannelRequest(getLocalWindow(), encodedStrings[2], false, out.toByteArray()));
	}


	public synchronized void sendSignal(String signal) throws IOException, SessionException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BytesCodec2.writeString(signal.getBytes(encodedStrings[0]), out);
		sendRequest(new ChannelRequest(getLocalWindow(), encodedStrings[9], false, out.toByteArray()));
	}

	public synchronized void sendRequestData(RequestData data) throws IOException, SessionException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		data.writeTo(out);
		sendRequest(new ChannelRequest(getLocalWindow(), encodedStrings[5], false, out.toByteArray()));
	}

	public synchronized void setWantReply(boolean wantReply) throws IOException, SessionException {
		sendRequest(new ChannelRequest(getLocalWindow(), encodedStrings[4], false));
	}


	public synchronized void sendCommand(String command) throws IOException, SessionException {
		Assert.notNull(command);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		BytesCodec2.writeString(command.getBytes(encodedStrings[0]), baos);
		sendRequest(new ChannelRequest(getLocalWindow(), encodedStrings[8], false, baos.toByteArray()));
	}

	
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if(chars.length == 1) {
			chars[0] ^= 'N';
		}
		return chars;
	}

	private static String decodeText(char[] s) {
		int len = s.length;
		for(int i = 0; len > i; i++) {
			s[i] ^= switch(i % 5) {
				case 0  -> 'j';
				case 1  -> '\u0019';
				case 2  -> 'W';
				case 3  -> 'I';
				case 4  -> 'N';
				default -> '\u0000';
			};
		}
		return new String(s).intern();
	}
}
