/*
 * Base for management-server request handlers: it resolves MFT domains through an EventContext and
 * answers manager messages with OK or error replies sent on the caller's Session. Subclasses pass
 * a context to the constructor, reach domains through listSessions or findSession, and reply by
 * session and message id through the sendOk and sendError overloads. Error text is clipped before
 * sending, and registerAssemblers installs message assemblers on a session so incoming messages
 * can be matched by type number or by class.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.DomainCatalog;
import com.elrorio.inet.mft.common.DomainLookup;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.logging.Logger;

public abstract class AbstractManagerHandler {

    /**
     * Read by registerAssemblers; when nonzero, only the first assembler in the array is
     * registered.
     */
    public static int mode;

    protected AbstractManagerHandler(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        logger = Logger.getLogger(encodedStrings[1]);
    }

    protected MftDomain[] listSessions() {
        return (new DomainCatalog(context)).load().getDomains();
    }

    /**
     * A lookup that yields no domain throws ResourceOperationException carrying the requested id,
     * so callers never receive null.
     */
    protected MftDomain findSession(String id) throws ResourceOperationException {
        MftDomain session = (new DomainLookup(context, id)).load().getDomain();
        if(session == null)
            throw new ResourceOperationException(id);
        else
            return session;
    }

    protected void sendOk(Session binding, long msgId) {
        (new OkMsg(binding, msgId)).send();
    }

    protected void sendOk(ManagerMsg msg) {
        (new OkMsg(msg.getSession(), msg.getId())).send();
    }

    /**
     * A null errorMsg is sent as an empty string; other text passes through truncate.
     */
    protected void sendError(Session binding, long msgID, String code, String errorMsg) {
        (new ErrorMsg(binding, msgID, code, errorMsg != null ? truncate(errorMsg) : "")).send();
    }

    protected void sendError(Session binding, long msgID, String code, Throwable t) {
        (new ErrorMsg(binding, msgID, code, getErrorMessage(t))).send();
    }

    protected void sendError(ManagerMsg request, String code, String errorMsg) {
        (new ErrorMsg(request.getSession(), request.getId(), code, errorMsg != null ? truncate(errorMsg) : "")).send();
    }

    protected void sendError(ManagerMsg request, String code, Throwable t) {
        (new ErrorMsg(request.getSession(), request.getId(), code, getErrorMessage(t))).send();
    }

    protected void sendEmptyError(Session binding, long msgID) {
        sendError(binding, msgID, encodedStrings[0], "");
    }

    /**
     * Falls back to toString() when the throwable has no message, then truncates; a null throwable
     * gives an empty string.
     */
    protected String getErrorMessage(Throwable t) {
        if(t == null)
            return "";
        String msg = t.getMessage() != null ? t.getMessage() : t.toString();
        return truncate(msg);
    }

    /**
     * Strings under 128 characters pass unchanged; longer ones keep their first 128 characters
     * followed by encodedStrings[2], so a 200-character message becomes 128 characters plus that
     * suffix, and one of exactly 128 also gets the suffix.
     */
    private String truncate(String str) {
        return str.length() < 128 ? str : (new StringBuffer()).append(str.substring(0, 128)).append(encodedStrings[2]).toString();
    }

    /**
     * Each assembler is set on the session under two keys, its message type boxed as an Integer
     * and its message class, so either key reaches the same assembler.
     */
    protected void registerAssemblers(Session binding, ManagerMsgAssembler assemblers[]) {
        int i=0, mode = AbstractManagerHandler.mode, l=assemblers.length;
        for(ManagerMsgAssembler assembler; l>i; ) {
            assembler = assemblers[i];
            binding.setOption(new Integer(assembler.getMessageType()), assembler);
            binding.setOption(assembler.getMessageClass(), assembler);
            i++;
            if(mode != 0)
                break;
        }

    }

    protected final EventContext context;
    protected final Logger logger;
    private static final int MAX_MESSAGE_LENGTH = 128;
    private static final String encodedStrings[] = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")), decodeString(toXorChars(""))
    };

    private static char[] toXorChars(String s) {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 0x2d;
        return ac;
    }



    /**
     * XORs each character with one of five constants picked by its index modulo 5 and interns the
     * result; toXorChars first XORs a lone character with the fifth constant.
     */
    private static String decodeString(char ac[]) {
        int i=0;
        for(int l=ac.length; l>i; i++) {
            switch(i % 5) {
            case 0: ac[i] ^= 0x57;
            break;
            case 1: ac[i] ^= 9;
            break;
            case 2: ac[i] ^= 0x5a;
            break;
            case 3: ac[i] ^= 0x53;
            break;
            default: ac[i] ^= 0x2d;
            break;
            }
        }
        return (new String(ac)).intern();
    }

}
