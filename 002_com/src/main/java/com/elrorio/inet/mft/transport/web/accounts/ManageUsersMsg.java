/*
 * Request message for the manage-users page, carrying the request and response through AccountMsg.
 * accept casts the handler to ManageUsersMsg.Handler and calls back its handle method, which is
 * how ManageUsersHandler receives it. getDomain takes the context two levels out from this
 * message's own context and casts it to MftDomain.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class ManageUsersMsg extends AccountMsg {

	private static final String messageName = decode(toXorChars(""));

	public ManageUsersMsg(RequestContext request, ResponseContext response) {
		super(request, response);
	}

	public String getName() {
		return messageName;
	}

	public String getParametersString() {
		return "";
	}

	/**
	 * A handler that does not implement ManageUsersMsg.Handler fails here with ClassCastException.
	 */
	protected void accept(EventHandler handler) {
		((ManageUsersMsg.Handler) handler).handle(this);
	}

	public MftDomain getDomain() {
		// Walks two enclosing contexts up; the cast fails if that context is not an MftDomain.
		return (MftDomain) getContext().getEnclosedContext().getEnclosedContext();
	}

	public void getSortOrder() {
	}

	private static char[] toXorChars(final String s) {
		char[] cs = s.toCharArray();
		// Only single-character inputs are altered before decoding.
		if (cs.length == 1) {
			cs[0] ^= 0xa;
		}
		return cs;
	}

	// Decodes an obfuscated string constant with a repeating five-value XOR key.
	private static String decode(final char[] cs) {
		int len = cs.length;
		for (int charIx = 0; len > charIx; charIx++) {
			switch (charIx % 0x5) {
				case 0x0: {
					cs[charIx] = ((char) (cs[charIx] ^ (char) 44));
					break;
				}
				case 1: {
					cs[charIx] ^= (char) 92;
					break;
				}
				case 2: {
					cs[charIx] = (char) (cs[charIx] ^ '\f');
					break;
				}
				case 3: {
					cs[charIx] ^= (char) 79;
					break;
				}
				default: {
					cs[charIx] ^= (char) 10;
					break;
				}
			}
		}
		// Interned so that each name is shared across instances.
		final String decoded = new String(cs).intern();
		return decoded;
	}

    /**
     * Implemented by ManageUsersHandler, which binds itself to this message class on the router.
     */
    public interface Handler extends EventHandler {
        void handle(ManageUsersMsg event);
    }
}
