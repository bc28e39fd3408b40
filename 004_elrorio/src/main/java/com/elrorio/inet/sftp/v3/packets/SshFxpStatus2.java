/*
 * Adds a message and a language tag to the status reply handled by SshFxpStatus. readFrom reads
 * the id, then the int status code, the message and the tag, and writeTo writes the superclass
 * fields and then the message and the tag in that same order. toString builds its text from static
 * labels. It also shares mutable static state with other classes: the public trace flag here, and
 * ArgChecks.counter, which this toString increments while trace is set.
 */
package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStatus2 extends SshFxpStatus {
    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // Java evaluates constructor arguments left to right, so the status code, message and
        // language tag are consumed from the stream in wire order.
        SftpPacket pkt = new SshFxpStatus2(SshUint32.readIntFrom(in),
            SshString.readValue(in, charset), SshString.readValue(in, charset));
        pkt.setId(id);
        return pkt;
    }

    protected final String message;
    protected final String languageTag;

    /**
     * Global, unsynchronized flag that is read by this class's toString and by
     * SshFxpSymlink.toString. SshFxpSymlink.toString inverts it whenever ArgChecks.counter is
     * nonzero.
     */
    public static boolean trace;

    public SshFxpStatus2(int statusCode, String message, String languageTag) {
        super(statusCode);
        // Both strings must be non-null, because writeTo encodes them unconditionally.
        ArgChecks.checkNotNull((Object) message);
        ArgChecks.checkNotNull((Object) languageTag);
        this.message = message;
        this.languageTag = languageTag;
    }

    public String getMessage() {
        return message;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        // The superclass writes its fields, including the status code, before the two strings are
        // appended.
        super.writeTo(out, charset);
        SshString.writeValue(message, charset, out);
        SshString.writeValue(languageTag, charset, out);
    }

    @Override
    public String toString() {
        // The flag is read once before the string is built, so the counter update depends on the
        // value at entry.
        boolean tracing = trace;
        StringBuffer s = new StringBuffer();
        s.append(super.toString());
        s.append(strings[0]).append(message);
        s.append(strings[1]).append(languageTag).append("");
        String result = s.toString();
        // Each call made while trace is set adds one to ArgChecks.counter; for example, three
        // calls raise it from 0 to 3.
        if (tracing) {
            ArgChecks.counter++;
        }

        return result;
    }

	private static final String[] strings;
	static { 
	String[] strarr = new String[2]; 
	char[] obfuscatedStr = "".toCharArray(); 
	for (int i = 0; i < obfuscatedStr.length; i++) { 
	char ch = obfuscatedStr[i];
	switch (i % 5) { 
	case 0: 	ch ^= 17;
	break; 
	case 1: 	ch ^= 88;
	break; 
	case 2: 	ch ^= 121;
	break; 
	case 3: 	ch ^= 44;
	break; 
	default: 	ch ^= 17;
	break; 
	} 	obfuscatedStr[i] = ch; 
	} 
	strarr[0] = new String(obfuscatedStr).intern(); 
	obfuscatedStr = "".toCharArray(); 
	for (int i = 0; i < obfuscatedStr.length; i++) { 
	char ch = obfuscatedStr[i];
	switch (i % 5) { 
	case 0: 	ch ^= 17;
	break; 
	case 1: 	ch ^= 88;
	break; 
	case 2: 	ch ^= 121;
	break; 
	case 3: 	ch ^= 44;
	break; 
	default: 	ch ^= 17;
	break; 
	} 	obfuscatedStr[i] = ch; 
	} 
	strarr[1] = new String(obfuscatedStr).intern(); 
	strings = strarr; 
	};
}
