/*
 * Accepts incoming channel-open requests and routes the first data payload on each accepted
 * channel to a named ContextHandler. handle binds this object as a listener on a session.
 * visit(ChannelStatusMessage) then allocates a channel id, registers a ProtocolConnection marked
 * as accepted, and replies with a confirmation. visit(PayloadCommand2) looks the connection up,
 * dispatches once by payload text, then marks the connection as handled. A successful handler gets
 * a new context holding the session's account, group and file system session, and it runs as a
 * SessionTask on a multi-threaded performer.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DirectoryCreateEvent2;
import com.elrorio.inet.vfs.DirectoryListEvent;
import com.elrorio.inet.vfs.FileCopyEvent;
import com.elrorio.inet.vfs.FileSystemSession;
import com.elrorio.inet.vfs.FileWriteEvent;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.SessionCopyEvent;
import com.elrorio.inet.vfs.SessionLookup;
import com.elrorio.util.task.TaskPerformer;


import com.elrorio.util.Assert;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.task.MultiThreadedPerformer;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ServerChannelManager implements ContextHandler, WindowVisitor, SecureVisitor {
    public static final int DEFAULT_WINDOW_SIZE = 32368;
    public static final int DEFAULT_MAX_PACKET_SIZE = 32368;

    /**
     * Both sizes must be greater than zero. They are the local window and maximum packet size
     * offered on every accepted channel.
     */
    public ServerChannelManager(long windowSize, long maxPacketSize) {
        Assert.greater(windowSize, 0L, strings[2]);
        this.windowSize = windowSize;
        Assert.greater(maxPacketSize, 0L, strings[2]);
        this.maxPacketSize = maxPacketSize;
        handlers = new HashMap();
        taskPerformer = new MultiThreadedPerformer(true);
    }

    public ServerChannelManager() {
        this(32368L, 32368L);
    }

    public void addHandler(String s, ContextHandler contexthandler) {
        Assert.notNull(s);
        Assert.notNull(contexthandler);
        handlers.put(s, contexthandler);
    }

    public void removeHandler(String s) {
        handlers.remove(s);
    }

    public ContextHandler getHandler(String s) {
        return (ContextHandler) handlers.get(s);
    }

    public String[] getHandlerNames() {
        Collection collection = handlers.keySet();
        return (String[]) collection.toArray(new String[collection.size()]);
    }

    /**
     * Always returns true once the listeners are bound.
     */
    public boolean handle(Session messagebinding) {
        bindContext(messagebinding);
        return true;
    }

    /**
     * The channel id comes from a sequence event on the session. Window size and maximum packet
     * size are taken from this manager, and the remaining peer values from the message's offset,
     * position and length. setHandled runs in the finally block, so the message is marked handled
     * on success and on failure.
     */
    public void visit(ChannelStatusMessage statuscommand) {
        Session mbinding = statuscommand.getSession();
        long channelId = new SequenceAssignEvent(mbinding).fire().getSequence();
        ProtocolConnection protocolconnection = new ProtocolConnection(mbinding, channelId, statuscommand.getOffset(), windowSize, statuscommand.getPosition(), maxPacketSize, statuscommand.getLength(), false);
        protocolconnection.setAttribute(strings[5], ACCEPTED_VALUE);
        try {
            ConnectionRegistration channelopenaction = new ConnectionRegistration(mbinding, protocolconnection);
            channelopenaction.execute();
            // The confirmation carries the connection's channel id, its own id, its send credit
            // and its maximum packet size, with no extra data.
            RangeDataParameter rangedataparameter = new RangeDataParameter(mbinding, protocolconnection.getChannelId(), protocolconnection.getId(), protocolconnection.getSendCredit(), protocolconnection.getMaxPacketSize(), new byte[0]);
            rangedataparameter.send();
        } catch (HandleException handleexception) {
            // If registration fails, the reply is a ByteRangeCommand to the requester with code 4.
            // The connection is then destroyed so that no half-registered channel remains.
            ByteRangeCommand bytecommand = new ByteRangeCommand(mbinding, statuscommand.getOffset(), 4L, strings[4], strings[3]);
            bytecommand.send();
            protocolconnection.destroy();
            return;
        } finally {
            statuscommand.setHandled();
        }
    }

    public void visit(PayloadCommand2 payloadcommand) {
        Session mbinding = payloadcommand.getSession();
        try {
            ProtocolConnection protocolconnection = new ConnectionLookup(mbinding, payloadcommand.getId()).fire().getConnection();
            // Calling equals on the constant avoids a NullPointerException when the attribute is
            // absent. The HANDLED check means a connection is dispatched at most once.
            if (ACCEPTED_VALUE.equals(protocolconnection.getAttribute((Object) strings[5])) && protocolconnection.getAttribute((Object) HANDLED_ATTRIBUTE) == null) {
                boolean flag = dispatchToHandler(mbinding, payloadcommand.getPayloadText(), protocolconnection);
                if (payloadcommand.isEnabled()) {
                    (flag ? (Command) new NumericCommand(mbinding, protocolconnection.getChannelId()) : new SequencePacket(mbinding, protocolconnection.getChannelId())).send();
                }
                return;
            }
            // A connection that is not accepted, or was already dispatched, always gets
            // SequencePacket when a reply is requested.
            if (payloadcommand.isEnabled()) {
                new SequencePacket(mbinding, protocolconnection.getChannelId()).send();
            }
            return;
        } catch (HandleException handleexception) {
            // A failed connection lookup is answered with a SizeRequest addressed by the payload's
            // id, not by a channel id.
            if (payloadcommand.isEnabled()) {
                new SizeRequest(mbinding, payloadcommand.getId()).send();
            }
            return;
        } finally {
            payloadcommand.setHandled();
        }
    }

    // Listener classes are resolved by name on first use and cached.
    protected void bindContext(Session mbinding) {
        mbinding.bind(bindingClass == null ? (bindingClass = classForName(strings[1])) : bindingClass, this);
        mbinding.bind(otherBindingClass == null ? (otherBindingClass = classForName(strings[0])) : otherBindingClass, this);
    }

    /**
     * Looks up the handler by payload text. If the handler declines, nothing is scheduled and the
     * connection is not marked. A later payload on the same channel can therefore try again.
     */
    protected boolean dispatchToHandler(Session mbinding, String s, ProtocolConnection protocolconnection) {
        ContextHandler contexthandler = (ContextHandler) handlers.get(s);
        if (contexthandler == null) {
            return false;
        }
        ConnectionEventContext connectioneventcontext = new ConnectionEventContext(mbinding.getEnclosedContext(), protocolconnection, true);
        if (contexthandler.handle(connectioneventcontext)) {
            copyAccountInfo(mbinding, connectioneventcontext);
            taskPerformer.addTask(new SessionTask(connectioneventcontext));
            protocolconnection.setAttribute(HANDLED_ATTRIBUTE, Boolean.TRUE);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The account is copied unconditionally, while the group and the file system session are
     * copied only when present. Any exception ends copying silently, so items later in the
     * sequence may be missing from the new context.
     */
    protected void copyAccountInfo(Session mbinding, Session mbinding1) {
        try {
            Account account = new FileWriteEvent(mbinding).execute().getValue();
            new DirectoryCreateEvent2(mbinding1, account).execute();
            Group group = new FileCopyEvent(mbinding).execute().getValue();
            if (group != null) {
                new DirectoryListEvent(mbinding1, group).execute();
            }
            FileSystemSession rootvalue = new SessionLookup(mbinding).execute().getValue();
            if (rootvalue != null) {
                new SessionCopyEvent(mbinding1, rootvalue).execute();
            }
        } catch (Exception exception) {
            return;
        }
    }

    protected final long windowSize;
    protected final long maxPacketSize;
    protected final Map handlers;
    protected final TaskPerformer taskPerformer;
    protected static final String HANDLED_ATTRIBUTE;
    protected static final String ACCEPTED_VALUE;
    static Class bindingClass;
    static Class otherBindingClass;
    private static final String strings[];

    /**
     * A missing listener class is rethrown as a NoClassDefFoundError whose cause is the original
     * exception.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 5;
        }
        return chars;
    }

    // Reverses the XOR masking of the constant strings.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        ACCEPTED_VALUE = decodeString(prepareChars(""));
        HANDLED_ATTRIBUTE = decodeString(prepareChars(""));
        strings = new String[6];
        strings[0] = decodeString(prepareChars(""));
        strings[1] = decodeString(prepareChars(""));
        strings[2] = decodeString(prepareChars(""));
        strings[3] = decodeString(prepareChars(""));
        strings[4] = decodeString(prepareChars(""));
        strings[5] = decodeString(prepareChars(""));
    }
}
