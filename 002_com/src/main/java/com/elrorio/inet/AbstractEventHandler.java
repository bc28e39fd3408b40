/*
 * Provides helpers for event handlers that keep per-session state as options in an EventContext: a
 * listener registry, a locale, an account, a group, a file-system session, an enabled flag and a
 * pending task. Message ids become localized text through a resource bundle and go out as Reply
 * objects. A static block decodes the option keys and the bundle name once for all subclasses.
 * getAccount and getFileSystemAccount throw FileAccessException when their option is absent, while
 * getGroup just returns null. checkAccess and checkNotSocket throw SecurityException for
 * restricted files under different conditions.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.transfer.ListenerRegistry;
import com.elrorio.inet.transfer.Reply;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VfsSession;
import com.elrorio.inet.vfs.FileEntry;

import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

import java.util.Locale;
import java.util.ResourceBundle;

public abstract class AbstractEventHandler {

    /**
     * All these keys are static finals assigned in the static block below. Each one stays fixed
     * for the life of the class and is shared by every subclass.
     */
    protected static final String listenerKey;
    protected static final String connectionKey;
    protected static final String accountKey;
    protected static final String groupKey;
    protected static final String fileSystemAccountKey;
    protected static final String serverKey;
    protected static final String localeKey;
    protected static final String enabledKey;
    protected static final String waiterKey;
    protected static final String bundleName;

    static{
    	// Keys are assigned in a different order from their declarations, which is harmless
    	// because each value depends only on its own literal.
    	fileSystemAccountKey = xorDecode(toKeyChars(""));
    	bundleName = xorDecode(toKeyChars(""));
    	groupKey = xorDecode(toKeyChars(""));
    	serverKey = xorDecode(toKeyChars(""));
    	localeKey = xorDecode(toKeyChars(""));
    	waiterKey = xorDecode(toKeyChars(""));
    	enabledKey = xorDecode(toKeyChars(""));
    	listenerKey = xorDecode(toKeyChars(""));
    	accountKey = xorDecode(toKeyChars(""));
    	connectionKey = xorDecode(toKeyChars(""));
    }
    /**
     * A one-character input is XORed with '1' here, and xorDecode then applies its index-0 key on
     * top of that.
     */
    private static char[] toKeyChars(String string){
    	char[] chars = string.toCharArray();
    	if (chars.length == 1) chars[0] ^= '1';
    	return chars;
    }
    
    // Undoes the XOR with a repeating five-value key
    private static String xorDecode(char[] chars){
        // The key comes from index modulo 5: for example index 6 gives case 1 and uses 75. The
        // chars array is overwritten in place.
        for(int i = 0, len = chars.length; i < len; i++){
        	char out = '1';
        	char in = chars[i];
        	switch(i % 5){
        		case 0:
        			out = 0x4;
        			break;
        		case 1:
        			out = 75;
        			break;
        		case 2:
        			out = 13;
        			break;
        		case 3:
        			out = 33;
        			break;
        		default:
        			out = 49;
        			break;
        	}
        	chars[i] = (char) (in ^ out);
        }
        return new String(chars).intern();
    }

    /**
     * The listener option must hold a ListenerRegistry. If it is missing and the array is not
     * empty, the first add throws NullPointerException. Handlers are added in array order.
     */
    protected void addListeners(EventContext eventContext, Codec2[] eventHandlers) {
        ListenerRegistry l = (ListenerRegistry) eventContext.getOption(listenerKey);
        for(int i = 0; i < eventHandlers.length; i++)
            l.add(eventHandlers[i]);
    }

    /**
     * The bundle is looked up for the context's locale. ResourceBundle throws
     * MissingResourceException when the bundle or the key is missing, and NullPointerException
     * when the locale is null.
     */
    protected String getMessage(EventContext eventContext, String key) {
        Locale locale = (Locale) eventContext.getOption(localeKey);
        return ResourceBundle.getBundle(bundleName, locale).getString(key);
    }

    /**
     * The bundle key is the id in decimal, for example 550 becomes the key "550".
     */
    protected String getMessageById(EventContext eventContext, int id) {
        return getMessage(eventContext, Integer.toString(id));
    }

    /**
     * The same id is used both as the reply code and as the bundle key for its text.
     */
    protected void sendMessage(EventContext eventContext, int id) {
        sendEvent(eventContext, id, getMessageById(eventContext, id));
    }

    /**
     * The context is cast to Session, so this works only when the EventContext is itself a
     * Session.
     */
    protected void sendEvent(EventContext eventContext, int id, String text) {
        new Reply((Session) eventContext, id, text).send();
    }

    protected Account getAccount(EventContext eventContext)
        throws FileAccessException {
        Account account = (Account) eventContext.getOption(accountKey);
        if(account == null)
            throw new FileAccessException();
        else
            return account;
    }

    /**
     * Unlike getAccount, there is no null check here; callers get null when no group is set.
     */
    protected Group getGroup(EventContext eventContext) {
        return (Group) eventContext.getOption(groupKey);
    }

    protected VfsSession getFileSystemAccount(EventContext eventContext)
        throws FileAccessException {
        VfsSession account = (VfsSession) eventContext.getOption(fileSystemAccountKey);
        if(account == null)
            throw new FileAccessException();
        else
            return account;
    }

    /**
     * A missing option or a null value counts as disabled.
     */
    protected boolean isEnabled(EventContext eventContext) {
        Boolean enabled = (Boolean) eventContext.getOption(enabledKey);
        return enabled != null && enabled.booleanValue();
    }

    protected PendingTask startTask(Session session)
        throws HandleException {
        // The starter is created with true, started, and its task is returned. A HandleException
        // from start propagates to the caller.
        return (new TaskStarter(session, true)).start().getTask();
    }

    protected void disconnect(Session session) {
        (new DisconnectAction(session)).perform();
    }

    /**
     * Files that are not restricted always pass. A restricted file passes only when the session's
     * enabled option is Boolean true. The session is passed to isEnabled as an EventContext.
     */
    protected void checkAccess(Session session, FileEntry file) {
        if(file.isRestricted() && !isEnabled(session))
            throw new SecurityException();
    }

    protected void checkNotSocket(Session session, FileEntry file) {
        // A restricted file is refused on a SocketConnection whatever the enabled flag says.
        if(file.isRestricted() && ((session.getConnection() instanceof SocketConnection)))
            throw new SecurityException();
    }

    /**
     * Blocks until the stored task is done, and does nothing when no task is registered.
     */
    protected void waitForTask(EventContext eventContext) {
        PendingTask waiter = (PendingTask) eventContext.getOption(waiterKey);
        if(waiter != null)
            waiter.waitUntilDone();
    }

}
