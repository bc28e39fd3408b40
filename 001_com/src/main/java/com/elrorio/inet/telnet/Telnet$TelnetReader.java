package com.elrorio.inet.telnet;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Reads the connection one byte at a time and passes each byte on as received data.
 */
public class Telnet$TelnetReader implements Runnable {

	InputStream stream = null;
	private final Telnet telnet;

	public Telnet$TelnetReader(Telnet telnet, InputStream stream) {
		this.telnet = telnet;
		this.stream = stream;
	}

	public void run() {
		String read = null;
		byte[] b = new byte[1];
		int cnt = 0;

		try {
			while (((cnt = this.stream.read(b)) != -1) && (cnt != 0)) {
				read = null;

				if (Telnet.getEncoding(this.telnet) != null) {
					try {
						read = new String(b, Telnet.getEncoding(this.telnet));
					} catch (UnsupportedEncodingException e) {
						read = new String(b);
					}
				} else {
					read = new String(b);
				}

				this.telnet.fireDataReceived(read);
			}
		} catch (IOException e) {
			// the connection is closed below
		} finally {
			this.telnet.disconnect();
		}
	}
}
