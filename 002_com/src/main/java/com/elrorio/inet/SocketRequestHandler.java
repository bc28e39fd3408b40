package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.Buffer;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handles an incoming connection by checking its permission and exchanging
 * protocol version lines with the peer.
 */
public class SocketRequestHandler extends TimeoutRequestHandler implements ConnectionRequest.Handler {

	protected final String banner;
	protected final ProtocolVersion response;
	protected final Logger log;
	private static final String[] strings = {decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars(""))};

	/**
	 * Constructs a new SocketRequestHandler.
	 * @param socketTimeout the socket timeout to set on the socket.
	 * @param banner the banner to send before the version line.
	 * @param response the protocol version to send.
	 */
	public SocketRequestHandler(long socketTimeout, String banner, ProtocolVersion response) {
		super(socketTimeout);
		Assert.notNull(banner);
		this.banner = banner;
		Assert.notNull(response);
		this.response = response;		
		this.log = Logger.getLogger(strings[2]);
	}
	
	/**
	 * Handles the request by exchanging protocol versions, if the connection is permitted.
	 */
	public void onConnection(ConnectionRequest request) {
		Session session = request.getSession();
		try {
			checkPermission(session);
			session.getConnection().setTimeout(timeout);
			sendResponse(session);
			readResponse(session);
			startSession(session);
			request.setHandled();
		} catch(PermissionException e) {
			session.close();
		} catch(Throwable e) {
			log.log(Level.WARNING, strings[4], e);
			session.close();
		}
	}

	/**
	 * Checks if the socket connection is allowed to connect.
	 */
	private void checkPermission(Session session) throws PermissionException {
		new ConnectionPermissionChecker(session, session.getConnection().getRemoteAddress(), session.getConnection().getRemotePort(), true).check();
	}

	/**
	 * Sends the banner and the protocol version.
	 */
	private void sendResponse(Session session) throws IOException {
		Buffer buffer = new Buffer(100);
		appendBanner(buffer);
		buffer.append(StringTools.encode(response.toString(), strings[0]));
		buffer.append(response.getMajor() == 1? v1LineEnd: v2LineEnd);
		session.getConnection().getOutputStream().write(buffer.getBuffer(), 0, buffer.getLength());
		new VersionSentEvent(session, response).fire();
		SessionVersions.setLocalVersion(session, response);
	}

	/**
	 * Appends the server banner.
	 */
	private void appendBanner(Buffer buffer) {
		if(banner.length() == 0) return;
		buffer.append(StringTools.encode(banner, strings[3]));
		if(!buffer.endsWith(bannerLineEnd)) buffer.append(bannerLineEnd);		
	}

	/**
	 * Reads the protocol version line sent by the peer.
	 */
	private void readResponse(Session session) throws IOException {
		Buffer buffer = new Buffer(100);
		InputStream in = session.getConnection().getInputStream();
		IOTools.read(buffer, versionPrefix.length, in);
		if(!buffer.startsWith(versionPrefix)) 
			throw new IOException(strings[1]);
		IOTools.readSequence(in, buffer, v1LineEnd, true);
		stripLineEnd(buffer);
		ProtocolVersion r = new ProtocolVersion(new String(buffer.getBuffer(), 0, buffer.getLength(), strings[0]));
		new VersionReceivedEvent(session, r).fire();
		SessionVersions.setRemoteVersion(session, r);
	}

	// Decrypt support
	private static char[] toChars(String input) {
		char[] chars = input.toCharArray();
		if(chars.length == 1) chars[0] ^= 94;
		return chars;
	}

	private static String decrypt(char[] chars) {
		for(int i = 0, length = chars.length; i < length; i++)
			chars[i] ^= new int[] {0x3F, 0x55, 0x23, 0x6E, 0x5E}[i % 5];
		return new String(chars).intern();
	}


}
