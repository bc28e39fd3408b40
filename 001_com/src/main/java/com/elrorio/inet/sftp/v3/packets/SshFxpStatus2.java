/*
 * Extends the base status packet with a message text and a language tag, neither of which may be
 * null. readFrom reads the id, status code, message and tag in that order. writeTo lets the
 * superclass write its part first and then appends message and tag, which keeps both directions in
 * the same field order. toString adds the two extra fields to the superclass text.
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

    protected final String message;
    protected final String languageTag;

    public static int callCount;

    private static String[] labels2 = new String[] { unmask(""), unmask("") };

    /**
     * The field order here (id, status, message, tag) must match what the superclass writeTo
     * followed by this writeTo produces.
     */
    public static SftpPacket readFrom(InputStream in) throws IOException {
        long id       = SshUint32.readLongFrom(in);
        int  status   = SshUint32.readIntFrom(in);
        String msg    = SshString.readStringFrom(in);
        String lang   = SshString.readStringFrom(in);
        SftpPacket p = new SshFxpStatus2(status, msg, lang);
        p.setId(id);
        return p;
    }

    /**
     * The base constructor takes only the status; the request id is set separately through setId,
     * as readFrom does.
     */
    public SshFxpStatus2(int status, String message, String languageTag) {
        super(status);
        ArgChecks.checkNotNull((Object) message);
        ArgChecks.checkNotNull((Object) languageTag);
        this.message     = message;
        this.languageTag = languageTag;
    }

    public String getMessage() {
        return message;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    public void writeTo(OutputStream out) throws IOException {
        // The superclass output has to come first; writing message and tag before it would shift
        // every field a reader expects.
        super.writeTo(out);
        SshString.writeStringTo(message, out);
        SshString.writeStringTo(languageTag, out);
    }

    public String toString() {
		int ccLocal = callCount;
		StringBuffer buf = new StringBuffer();
		buf.append(super.toString());
		// labels2 is read out of array order: index 1 goes before the message and index 0 before
		// the language tag.
		buf.append(labels2[1] ).append(message);
		buf.append(labels2[0]).append(languageTag).append("");
		String result = buf.toString();
		if (ccLocal != 0){
			ArgChecks.flag = !ArgChecks.flag;
		}
		return result;
	}

    // Strings are stored XOR-masked with a repeating five-character key.
    private static String unmask(String masked) {
        char[] chars = masked.toCharArray();
        // The key for each character depends only on its index mod 5. The result is interned, so
        // equal outputs share one instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 19;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
