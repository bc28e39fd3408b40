/*
 * Carries the server's reply in a Diffie-Hellman key exchange as message 31, holding the server
 * host key, the server public value f and a signature. readFrom parses only these three fields.
 * writeTo first writes the superclass part and then the same three fields in the same order, so
 * the two must stay in step.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class DhKeyExchangeReply extends AbstractMessage {

    public static final int MESSAGE_ID = 31;
    private final byte[] serverHostKey;
    private final BigInteger publicValue;
    private final byte[] signature;
    public static int eventCount;
    private static final String[] lookupStrings = { xorDecode(toXorChars("")), xorDecode(toXorChars("")), };

    /**
     * Read order must match writeTo: host key bytes, then f as a big integer, then signature
     * bytes.
     */
    public static DhKeyExchangeReply readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        byte[] serverHostKey = BytesCodec2.readBytes(in);
        BigInteger f = BigIntegerCodec.readBigInteger(in);
        byte[] signature = BytesCodec2.readBytes(in);
        return new DhKeyExchangeReply(serverHostKey, f, signature);
    }

    /**
     * All three arguments must be non-null; the arrays are assigned as given and the getters hand
     * back those same arrays.
     */
    public DhKeyExchangeReply(byte[] serverHostKey, BigInteger f, byte[] signature) {
        super(MESSAGE_ID);
        int count = eventCount;
        Assert.notNull(serverHostKey);
        Assert.notNull(f);
        Assert.notNull(signature);
        this.serverHostKey = serverHostKey;
        this.publicValue = f;
        this.signature = signature;
        if (count != 0) {
            Event.flag = !Event.flag;
        }
    }

    public byte[] getServerHostKey() {
        return serverHostKey;
    }

    public BigInteger getF() {
        return publicValue;
    }

    public byte[] getSignature() {
        return signature;
    }

    /**
     * The superclass part comes first, then the fields in the order readFrom expects them.
     */
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        BytesCodec2.writeBytes(serverHostKey, out);
        BigIntegerCodec.writeBigInteger(publicValue, out);
        BytesCodec2.writeBytes(signature, out);
    }

    /**
     * Only the two lookup strings and f are appended; the host key and the signature are left out.
     */
    public String toString() {
        int count = eventCount;
        StringBuffer buffer = new StringBuffer();
        buffer.append(lookupStrings[0]);
        buffer.append(lookupStrings[1]).append(publicValue);
      String s = buffer.toString() ;
        if (Event.flag) {
            count++;
            eventCount = count;
        }
       
      return s;

    }
    /**
     * A one-character input is XORed with '4'; anything else is returned as its char array.
     */
    private static char[] toXorChars(String s) {
		 char[] c = s.toCharArray();
			if(c.length==1)
				c[0] ^=  '4';
			return c;
	}

	/**
	 * Each character is XORed with a key cycling over five positions, and the interned string is
	 * returned.
	 */
	private static String xorDecode(char[] c) {
		for (int i = 0, n = c.length; i < n; i++) {
			switch (i % 5) {
			case 0:
				c[i] ^= 23;
				break;
			case 1:
				c[i] ^= 8;
				break;
			case 2:
				c[i] ^= 5;
				break;
			case 3:
				c[i] ^= ';';
				break;
			default:
				c[i] ^= 52;
			}
		}
		return new String(c).intern();}
		
}
