/*
 * Accepts channel-open ranges on a session, tags each new channel as opened by a RequestRouter,
 * and later routes the first encrypted data message on such a channel to the RequestHandler2
 * registered for that message's request type. acceptContext binds the router into the session
 * under two lazily loaded classes. handleRange allocates, registers and confirms a ChannelSession.
 * handleMessage looks the channel up, checks the tag and the handled marker, and calls dispatch.
 * dispatch wraps the channel in a ConnectionContext, copies account, group and VFS session from
 * the outer session, queues a SyncTask and marks the channel handled, so each channel is
 * dispatched at most once.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.GetAccountRequest;
import com.elrorio.inet.vfs.GetGroupRequest;
import com.elrorio.inet.vfs.GetVfsSessionRequest;
import com.elrorio.inet.vfs.SetAccountRequest;
import com.elrorio.inet.vfs.SetGroupRequest;
import com.elrorio.inet.vfs.SetVfsSessionRequest;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VfsSession;
import com.elrorio.util.task.MultiThreadedExecutor;

import com.elrorio.util.Assert;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.task.TaskExecutor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Dispatches channel requests to the handlers registered
 * for their request type and registers itself as
 * {@link ChannelFilter} in the context it is bound to.
 *
 */
public class RequestRouter implements RequestHandler2, RangeHandler {
      
    /**
     * Local window and packet sizes used by the no-argument constructor; the remote side's sizes
     * come from each RangeCommand instead.
     */
    public final static int DEFAULT_WINDOW_SIZE = 32368;
    public final static int DEFAULT_PACKET_SIZE = 32368;
    /**
     * Attribute key set to Boolean.TRUE on a channel once dispatch succeeds; handleMessage refuses
     * any channel where it is already set.
     */
    protected final static String handledKey=(decodeString(scrambleChars("")));
    /**
     * Value that handleRange stores under strings[0]; handleMessage dispatches only on channels
     * whose attribute equals it, and since it is static every RequestRouter uses the same tag.
     */
    protected final static String expectedValue=(decodeString(scrambleChars("")));

    /**
     * Offered as the local window size to every ChannelSession this router creates; the
     * constructor requires it to be positive.
     */
    protected final long windowSize;
    protected final long packetSize;
    /**
     * Request type to RequestHandler2; a plain HashMap, so registering the same type twice keeps
     * only the last handler.
     */
    protected final Map handlers;
    /**
     * Shared by all dispatches of this router; receives one SyncTask per accepted channel.
     */
    protected final TaskExecutor executor;

    /**
     * Loaded by bindContext on first use from strings[4] and strings[5], then reused.
     */
    static Class cachedClass1;
    static Class cachedClass2;
    private static final String[] strings = new String[6];
    
////// Initialization Block /////

    static {
        // Filling order fixes the indices used below, e.g. strings[3] is the size assertion
        // message and strings[4] and strings[5] are class names.
        int i=0;
        strings[i++] = decodeString(scrambleChars(""));
        strings[i++] = decodeString(scrambleChars(""));
        strings[i++] = decodeString(scrambleChars(""));
        strings[i++] = decodeString(scrambleChars(""));
        strings[i++] = decodeString(scrambleChars(""));
        strings[i++] = decodeString(scrambleChars(""));
    }
    
    public RequestRouter() {
        this(DEFAULT_WINDOW_SIZE, DEFAULT_PACKET_SIZE);
    }

    /**
     * Assert.greater rejects zero or negative sizes with the message strings[3].
     */
    public RequestRouter(long windowSize, long packetSize) {
        Assert.greater(windowSize, 0L, strings[3]);
        this.windowSize = windowSize;
        Assert.greater(packetSize, 0L, strings[3]);
        this.packetSize = packetSize;
        handlers = new HashMap();
        executor = new MultiThreadedExecutor(true);
    }

    /**
     * Null type or handler fails Assert.notNull; a second handler for the same type replaces the
     * first.
     */
    public void addHandler(String requestType, RequestHandler2 handler) {
        Assert.notNull(requestType);
        Assert.notNull(handler);
        handlers.put(requestType,  handler);
    }

    public void removeHandler(String requestType) {
        handlers.remove(requestType);
    }

    public RequestHandler2 getHandler(String requestType) {
        return (RequestHandler2)handlers.get(requestType);
    }

    /**
     * Returns a fresh array of the current keys, so changing it leaves the map untouched.
     */
    public String[] getHandlerNames() {
        final Collection collection = handlers.keySet();
        return (String[])(String[])collection.toArray(new String[collection.size()]);
    }

    /**
     * Never declines: binds this router into the session and returns true.
     */
    public boolean acceptContext(Session context) {
        bindContext(context);
        return true;
    }

    /**
     * The local id comes from NextChannelIdRequest; the peer's channel, window and packet sizes
     * come from the request, and the local sizes from this router.
     */
    public void handleRange(RangeCommand request) {
        Session context = request.getContext();
        long localId = new NextChannelIdRequest(context).execute().getChannelId();
        ChannelSession  sc = new ChannelSession(context, localId, request.getSenderChannel(), windowSize, request.getWindowSize(), packetSize, request.getPacketSize(), false);
        // Tagging happens before registration, so any message that finds the channel already sees
        // the tag.
        sc.setAttribute(strings[0], expectedValue);
        try{
            new RegisterChannelRequest(context, sc).execute();
            // Confirms to the peer with the new channel's recipient and sender ids and an empty
            // payload, only once registration has succeeded.
            new RangeRequest(context, sc.getRecipientChannel(), sc.getSenderChannel(), sc.getWindowSize(), sc.getPacketSize(), new byte[0]).send();
        }catch(HandleException _ex){
            // On failure the peer's sender channel gets a RangeDataCommand2 with code 4, and the
            // new session is destroyed.
            new RangeDataCommand2(context, request.getSenderChannel(), 4L, strings[1], strings[2]).send();
            sc.destroy();
        } finally{
            // Runs on success and failure alike, so the request is always marked handled.
            request.setHandled();
        }
    }

    /**
     * Replies with LongValueMessage when a handler accepted the message and with LongValueCommand
     * otherwise, or with LongValueCommand2 on the petition id when lookup or dispatch throws
     * HandleException; no reply is sent when the message expects none.
     */
    public void handleMessage(EncryptedDataCommand message) {
        Session context = message.getContext();
        try{
            long recipId = message.getChannelId();
            FindChannelRequest findRequest = new FindChannelRequest(context, recipId);
            ChannelSession sc = findRequest.send().getChannel();
            if(!expectedValue.equals(sc.getAttribute((Object) strings[0])) || sc.getAttribute((Object) handledKey)!=null){
                // channel not opened by this router or already handled: report failure
                if (message.expectsReply()) {
                    new LongValueCommand(context, sc.getRecipientChannel()).send();
                }
                return;
            }
            boolean handled = dispatch(context, message.getRequestType(), sc);
            if (message.expectsReply()) {
                if (handled) {
                    new LongValueMessage(context, sc.getRecipientChannel()).send();
                } else {
                    new LongValueCommand(context, sc.getRecipientChannel()).send();
                }
            }
        }catch(HandleException _ex){
            if (message.expectsReply()) {
                new LongValueCommand2(context, message.getPetitionId()).send();
            }
        } finally{
            message.setHandled();
        }
    }

    /**
     * The class objects are cached in static fields on first use; a missing class surfaces as
     * NoClassDefFoundError from loadClass.
     */
    protected void bindContext(Session context) {
        context.bind(cachedClass1==null ? cachedClass1=loadClass(strings[4]) : cachedClass1, this);
        context.bind(cachedClass2==null ? cachedClass2=loadClass(strings[5]) : cachedClass2, this);
    }

    /**
     * Returns false, leaving the channel unmarked, when no handler is registered for the type or
     * the handler declines the new ConnectionContext.
     */
    protected boolean dispatch(Session context, String requestType, ChannelSession sc) {
        RequestHandler2 handler = (RequestHandler2)handlers.get(requestType);
        if (handler == null) {
            return false;
        }
        ConnectionContext session = new ConnectionContext(
            context.getEnclosedContext(), sc, true);
        if(handler.acceptContext(session)){
            copyAccountInfo(context, session);
            // Account data is copied before the task is queued, so the task starts with the outer
            // session's account, group and VFS session in place.
            executor.addTask(new SyncTask(session));
            // After this, any later message on the same channel gets the failure reply in
            // handleMessage.
            sc.setAttribute(handledKey, Boolean.TRUE);
            return true;
        }
        return false;
    }

    /**
     * The account is copied unconditionally, but the group and VFS session only when they are
     * non-null. Any exception is swallowed, so a failure part-way leaves the earlier items copied,
     * skips the rest, and dispatch still goes on.
     */
    protected void copyAccountInfo(Session source, Session destination) {
        try{
            GetAccountRequest cr1 = new GetAccountRequest(source);
            Account account = cr1.execute().getAccount();
            new SetAccountRequest(destination, account).execute();
            GetGroupRequest cr2 = new GetGroupRequest(source);
            Group group = cr2.execute().getGroup();
            if(group != null){
                new SetGroupRequest(destination, group).execute();
            }
            GetVfsSessionRequest cr3 = new GetVfsSessionRequest(source);
            VfsSession vfsSession = cr3.execute().getVfsSession();
            if(vfsSession != null){
                new SetVfsSessionRequest(destination, vfsSession).execute();
            }
        }catch(Exception _ex){}
    }

    /**
     * Rethrows ClassNotFoundException as NoClassDefFoundError with the original as its cause.
     */
    static Class loadClass(String s) {
        try{
            return Class.forName(s);
        }catch(ClassNotFoundException e){
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }        
    }
    /**
     * Only a one-character input is changed: its sole char is XORed with the same key decodeString
     * applies at positions 4, 9 and so on; longer inputs pass through untouched.
     */
    private static char[] scrambleChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) 
            chars[0] = (char)( chars[0]^'1');
        return chars;
    }

    /**
     * XORs each char in place with one of five key chars picked by index mod 5, so positions 0 and
     * 5 share a key, then interns the result so equal strings share one instance.
     */
    private static String decodeString(char[] chars) {
        for(int i=0, n=chars.length; i<n; i++) {
            char c = chars[i];
            switch(i%5) {
            case 0:
                c = (char)(c ^ '}');
                break;
            case 1:
                c = (char)(c ^ '*');
                break;
            case 2:
                c = (char)(c ^ '#');
                break;
            case 3:
                c = (char)(c ^ '\037');
                break;
            default:
                c = (char)(c ^ '1');
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }
}
