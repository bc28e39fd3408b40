/*
 * Gives manager request handlers shared helpers for looking up MFT domains through the event
 * context, replying to a session with OK or error messages, and registering message assemblers on
 * a session. Error replies take either a text or a Throwable. Both go through truncate, directly
 * or by way of describeThrowable, so a description is never longer than 128 characters plus a
 * fixed suffix. Subclasses supply the event context when constructed, and every domain lookup then
 * uses it.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.common.DomainCatalog;
import com.elrorio.inet.mft.common.DomainLookup;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.logging.Logger;

public abstract class AbstractManagerHandler
{
    /**
     * Assert rejects a null context before it is stored, so listServers and findServer can use it
     * without checks. The logger name comes from the first string table entry.
     */
    protected AbstractManagerHandler(EventContext eventContext)
    {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        logger = Logger.getLogger(ENCRYPTED_STRINGS[0]);
    }

    /**
     * Each call builds a fresh DomainCatalog and returns the domain array its load yields; nothing
     * is cached between calls.
     */
    protected MftDomain[] listServers()
    {
        return (new DomainCatalog(eventContext)).load().getDomains();
    }

    /**
     * A null result from DomainLookup becomes DomainNotFoundException carrying the requested name,
     * so callers never receive null.
     */
    protected MftDomain findServer(String name)
        throws DomainNotFoundException
    {
        MftDomain server = (new DomainLookup(eventContext, name)).execute().getDomain();
        if (server == null)
            throw new DomainNotFoundException(name);
        else
            return server;
    }

    protected void sendOk(Session session, long reference)
    {
        (new OkMsg(session, reference)).send();
    }

    /**
     * Uses the request's own session and id as the reference, the same as
     * sendOk(request.getSession(), request.getId()).
     */
    protected void sendOkFor(ManagerMsg request)
    {
        (new OkMsg(request.getSession(), request.getId())).send();
    }

    /**
     * A null description is sent as an empty text; any other description is truncated first.
     */
    protected void sendError(Session session, long messageId, String ganymedeType, String description)
    {
        (new ErrorMsg(session, messageId, ganymedeType, description != null ? truncate(description) : "")).send();
    }

    /**
     * Unlike sendError, the text comes from describeThrowable, which also copes with a null
     * throwable.
     */
    protected void sendThrowableError(Session session, long messageId, String ganymedeType, Throwable throwable)
    {
        (new ErrorMsg(session, messageId, ganymedeType, describeThrowable(throwable))).send();
    }

    protected void sendErrorFor(ManagerMsg request, String ganymedeType, String description)
    {
        (new ErrorMsg(request.getSession(), request.getId(), ganymedeType, description != null ? truncate(description) : "")).send();
    }

    protected void sendThrowableErrorFor(ManagerMsg request, String ganymedeType, Throwable throwable)
    {
        (new ErrorMsg(request.getSession(), request.getId(), ganymedeType, describeThrowable(throwable))).send();
    }

    /**
     * Sends an error whose type is the second string table entry and whose description is empty.
     */
    protected void sendEmptyError(Session session, long messageId)
    {
        sendError(session, messageId, ENCRYPTED_STRINGS[1], "");
    }

    /**
     * Uses the throwable's message and falls back to toString() when the message is null, so an
     * exception built without a message is still described by its class name.
     */
    protected String describeThrowable(Throwable throwable)
    {
        if (throwable == null)
            return "";
        else
            return truncate(throwable.getMessage() == null ? throwable.toString() : throwable.getMessage());
    }

    /**
     * A description of 128 characters or more is cut to its first 128 and the third table entry is
     * appended. A 200-character text becomes 128 characters plus that suffix, a text of exactly
     * 128 also gets the suffix, and a 127-character text comes back unchanged. The input must not
     * be null.
     */
    private String truncate(String description)
    {
        return description.length() >= 128 ? (new StringBuffer(description.substring(0, 128))).append(ENCRYPTED_STRINGS[2]).toString() : description;
    }

    /**
     * Each assembler is registered on the session under two keys, its message type boxed as an
     * Integer and its message class, so a lookup by either key finds the same assembler.
     */
    protected void registerAssemblers(Session session, ManagerMsgAssembler assemblers[])
    {
        boolean flag = debugEnabled;
        for(int i = 0; i < assemblers.length; i++)
        {
            ManagerMsgAssembler a = assemblers[i];
            session.setOption(new Integer(a.getMessageType()), a);
            session.setOption(a.getMessageClass(), a);
            if(flag)
                break;
        }

    }

    /**
     * Same limit that truncate uses as a literal 128.
     */
    private static final int MAX_MESSAGE_LENGTH = 128;
    protected final EventContext eventContext;
    protected final Logger logger;
    public static boolean debugEnabled;
    private static final String ENCRYPTED_STRINGS[] = {
        decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars(""))
    };

      private static char[] toXorChars(String source)
      {
          char chars[] = source.toCharArray();
          if(chars.length == 1)
              chars[0] ^= 99;
          return chars;
      }

      // XOR-decodes an obfuscated string literal with a five-character key
      private static String decryptString(char chars[])
      {
          for(int i = 0; i < chars.length; i++)
              chars[i] = (char)(chars[i] ^ "pwUhc"
                      .charAt(i % 5));

          return (new String(chars)).intern();
      }

}
