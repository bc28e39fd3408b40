/*
 * Text codec for RangeRequest2. write emits the codec name, the folder, the start and the end as
 * tokens with a stored separator. read first checks the name case-insensitively and stops with
 * null on a mismatch. It then reads the folder and up to two numeric tokens. The object class is
 * cached in RangeRequest2's own static field, so this codec and that class share one cached value.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ListingCodec implements Codec2 {
	
	private final static String[] strings = {
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
	};

	public String getName() {
		return strings[0];
	}

	public Class getObjectClass() {
		if (RangeRequest2.cachedClass == null) {
			RangeRequest2.cachedClass = RangeRequest2.loadClass(strings[2]);
		}
		return RangeRequest2.cachedClass;
	}

	public String getDescription() {
		return strings[3];
	}

	/**
	 * Keeps no per-instance state, only the static strings.
	 */
	public boolean isReusable() {
		return true;
	}

	public void write(Command o, OutputStream out) throws IOException {
		RangeRequest2 request = (RangeRequest2) o;

		// Only the folder is written with both flags set to true; the name and the numbers use
		// different flag values.
		MessageIO.writeToken(  getName(), strings[1], false, false, out );
		MessageIO.writeToken(  request.getFolder(), strings[1], true, true, out );
		MessageIO.writeToken(  request.getStart().toString(), strings[1], false, true, out );
		MessageIO.writeToken(  request.getEnd().toString(), strings[1], false, true, out );
	}

	public Command read(Session session, InputStream in) throws IOException {
		String name = MessageIO.readToken(  in, false, strings[1] );

		// A name mismatch yields null after reading just one token from the stream.
		if ( !name.equalsIgnoreCase( getName() ) )
			return null;

		String folder = MessageIO.readValue(  in, strings[1] );
		String start = MessageIO.readToken(  in, false, strings[1] );
		String end = MessageIO.readToken(  in, false, strings[1] );
		// With tokens "5" and "9" the request has start 5 and end 9; with only "5" the start is
		// null and the end is 5; with neither both are null. A non-numeric token throws
		// NumberFormatException.
		if (start != null && end != null)
			return new RangeRequest2( session, folder, new Long( start ), new Long( end ) );
		if (start != null)
			return new RangeRequest2( session, folder, null, new Long(start));
		return new RangeRequest2( session, folder, null, null );
	}

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 79;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            // XORs each char in place with a key chosen by the index mod 5, then interns the
            // result.
            chars[i] ^= (i % 5 == 0 ? 65 : i % 5 == 1 ? 96 : i % 5 == 2 ? 35 : i % 5 == 3 ? 127 : 79);
        }
        return new String(chars).intern();
    }
}
