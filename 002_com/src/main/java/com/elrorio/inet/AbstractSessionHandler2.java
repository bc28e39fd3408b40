/*
 * Serves as the base for session handlers that route a login to one of several named sub-handlers
 * and keep the user's account, group and user context in session options. initSession registers
 * the shared codec set and binds this handler under seven lazily loaded classes. loginWithKey
 * fills the three options that applyAccount, applyGroup and applyContext later copy into lookups.
 * handleLogin then hands the session to the sub-handler named by its options argument. The option
 * keys, class names and codec list all come from the static block, which runs before any of this.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.Codec;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountLookup;
import com.elrorio.inet.vfs.AccountProvider;
import com.elrorio.inet.vfs.FilesystemSetup;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.GroupLookup;
import com.elrorio.inet.vfs.GroupProvider;
import com.elrorio.inet.vfs.UserContext;
import com.elrorio.inet.vfs.UserContextLookup;
import com.elrorio.inet.vfs.UserContextProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.security.PublicKey;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractSessionHandler2 extends BaseSessionHandler implements RequestHandler2, SessionHandler {
    protected static final String accountOptionKey;
    protected static final String groupOptionKey;
    protected static final String contextOptionKey;
    protected static final String loggedFlagKey;
    protected static final Codec[] commandTypes;
    protected final String sessionName;
    /**
     * Maps a sub-handler name to its RequestHandler2; registerHandler fills it and dispatchTo
     * reads it.
     */
    protected final Map handlers;
    /**
     * Each class field starts null and is filled by the first bindClasses or handleLogin call,
     * then reused; being static, the cache is shared by every handler instance.
     */
    static Class handlerClass;
    static Class sessionClass;
    static Class dataClass;
    static Class accountClass;
    static Class groupClass;
    static Class configClass;
    static Class keyClass;
    static Class sessionEndClass;
    /**
     * Texts built by the static block: indexes 2 to 8 name the classes bound in bindClasses, 0 the
     * class unbound at login, 1 the disconnect text and 9 the banner text.
     */
    private static final String[] strings;

    protected AbstractSessionHandler2(String s) {
        sessionName = s;
        handlers = new HashMap();
    }

    /**
     * A second registration under the same name replaces the earlier handler, since Map.put
     * overwrites; a null name or handler fails the Assert before the map changes.
     */
    public void registerHandler(String name, RequestHandler2 handler) {
        Assert.notNull(name);
        Assert.notNull(handler);
        handlers.put(name, handler);
    }

    /**
     * Removing a name that was never registered leaves the map unchanged.
     */
    public void unregisterHandler(String name) {
        handlers.remove(name);
    }

    public RequestHandler2 getHandler(String name) {
        return (RequestHandler2)handlers.get(name);
    }

    /**
     * Returns a new array of the current names in HashMap order, which is unspecified; with no
     * handlers it is empty.
     */
    public String[] getHandlerNames() {
        Collection c = handlers.keySet();
        return (String[])(String[])c.toArray(new String[c.size()]);
    }

    /**
     * Codecs are registered before the class bindings; the method never refuses a session, so it
     * always returns true.
     */
    public boolean initSession(Session session) {
        registerCodecs(session, commandTypes);
        bindClasses(session);
        return true;
    }

    /**
     * Reads the option that loginWithKey stores; with no option set, the lookup keeps whatever it
     * already had, and the group and context variants below follow the same rule.
     */
    public void applyAccount(AccountLookup lookup) {
        Account account = (Account)lookup.getContext().getOption(accountOptionKey);
        if (account != null) {
            lookup.setAccount(account);
        }
    }

    public void applyGroup(GroupLookup lookup) {
        Group group = (Group)lookup.getContext().getOption(groupOptionKey);
        if (group != null) {
            lookup.setGroup(group);
        }
    }

    public void applyContext(UserContextLookup lookup) {
        UserContext ctx = (UserContext)lookup.getContext().getOption(contextOptionKey);
        if (ctx != null) {
            lookup.setUserContext(ctx);
        }
    }

    /**
     * Each ternary loads its class by name only on first use and keeps it in a static field, so
     * later sessions skip Class.forName; a name that can't be resolved surfaces as
     * NoClassDefFoundError from loadClass.
     */
    protected void bindClasses(Session session) {
        session.bind(handlerClass == null ? (handlerClass = loadClass(strings[6])) : handlerClass, this);
        session.bind(sessionClass == null ? (sessionClass = loadClass(strings[5])) : sessionClass, this);
        session.bind(dataClass == null ? (dataClass = loadClass(strings[4])) : dataClass, this);
        session.bind(accountClass == null ? (accountClass = loadClass(strings[8])) : accountClass, this);
        session.bind(groupClass == null ? (groupClass = loadClass(strings[3])) : groupClass, this);
        session.bind(configClass == null ? (configClass = loadClass(strings[2])) : configClass, this);
        session.bind(keyClass == null ? (keyClass = loadClass(strings[7])) : keyClass, this);
    }

    /**
     * Runs the filesystem setup for the user, domain and public key, then stores its account,
     * group and user context under the three option keys. Any Exception, from the setup or from
     * storing, yields false, and options already set before it stay set.
     */
    protected boolean loginWithKey(Session session, String name, String domain, PublicKey key) {
        try {
            FilesystemSetup fsetup = new FilesystemSetup(session, name, domain, key).perform();
            session.setOption(accountOptionKey, fsetup.getAccount());
            session.setOption(groupOptionKey, fsetup.getGroup());
            session.setOption(AbstractSessionHandler2.contextOptionKey, fsetup.getUserContext());
        } catch (java.lang.Exception e) {
            return false;
        }
        return true;
    }

    /**
     * The session-end binding is removed before dispatch, whatever the outcome. With a sub-handler
     * registered under the options string, the session gets a close event and a successful login
     * record; otherwise it is disconnected with reason code 7 and strings[1].
     */
    protected void handleLogin(Session session, String name, String options) {
        session.unbind(sessionEndClass == null ? (sessionEndClass = loadClass(strings[0])) : sessionEndClass, this);
        if (dispatchTo(session, options)) {
            sendClose(session);
            new LoginRecorder(session, name, true).send();
        } else {
            disconnect(session, 7, strings[1]);
        }
    }

    /**
     * Sends the command list with its flag set to false, then records an unsuccessful login for
     * the name.
     */
    protected void processCommands(Session session, String name, String[] commands) {
        sendCommands(session, commands, false);
        new LoginRecorder(session, name, false).send();
    }

    /**
     * True only means a handler exists under key; the handler's own initSession result is ignored.
     */
    protected boolean dispatchTo(Session session, String key) {
        RequestHandler2 h = (RequestHandler2)handlers.get(key);
        if (h != null) {
            h.initSession(session);
            return true;
        }
        return false;
    }

    /**
     * Sends the banner at most once per session. The flag is set only after send returns, so a
     * send that throws lets a later call try again. Nothing is sent when sessionName fails
     * StringTools.isValidString.
     */
    protected void notifyOnce(Session session) {
        if (StringTools.isValidString(sessionName) && session.getOption(loggedFlagKey) == null) {
            BannerMessage m = new BannerMessage(session, sessionName, strings[9]);
            m.send();
            session.setOption(loggedFlagKey, Boolean.TRUE);
        }
    }

    protected void sendCommands(Session session, String[] commands, boolean enabled) {
        AuthFailureMessage m = new AuthFailureMessage(session, commands, enabled);
        m.send();
    }

    protected void sendClose(Session session) {
        ParameterizedEvent n = new ParameterizedEvent(session);
        n.send();
    }

    /**
     * Turns a missing class into NoClassDefFoundError carrying the ClassNotFoundException as
     * cause, so callers handle no checked exception.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

    // undoes the per-position XOR mask of the stored strings
    private static String decodeString(char chars[]) {
        // The key repeats every five positions and is XORed into the caller's array in place; the
        // result is interned, so equal texts share one String instance.
        for (int caret = 0, len = chars.length; len > caret; caret++) {
            int keys;
            switch (caret % 5) {
                case 0:
                    keys = 46;
                    break;

                case 1:
                    keys = 45;
                    break;

                case 2:
                    keys = 46;
                    break;

                case 3:
                    keys = 68;
                    break;

                default:
                    keys = 41;
                    break;
            }
            chars[caret] ^= keys;
        }
        return (new String(chars)).intern();
    }

    static  {
        // A stored text of one character gets an extra XOR before the positional pass. The four
        // option keys are built first, then the ten entries of strings, in the index order the
        // methods above rely on.
        String values[] = new String[10];
        String s = "";
        char chars[] = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x29;
        s = decodeString(chars);
        contextOptionKey = s;
        s = "";
        chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x29;
        s = decodeString(chars);
        accountOptionKey = s;
        s = "";
        chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x29;
        s = decodeString(chars);
        groupOptionKey = s;
        s = "";
        chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x29;
        s = decodeString(chars);
        loggedFlagKey = s;
        s = "";
        chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x29;
        s = decodeString(chars);
        values[0] = s;
        s = "";
        chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x29;
        s = decodeString(chars);
        values[1] = s;
        s = "";
        chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x29;
        s = decodeString(chars);
        values[2] = s;
        s = "";
        chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x29;
        s = decodeString(chars);
        values[3] = s;
        s = "";
        chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x29;
        s = decodeString(chars);
        values[4] = s;
        s = "";
        chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x29;
        s = decodeString(chars);
        values[5] = s;
        s = "";
        chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x29;
        s = decodeString(chars);
        values[6] = s;
        s = "";
        chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x29;
        s = decodeString(chars);
        values[7] = s;
        s = "";
        chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x29;
        s = decodeString(chars);
        values[8] = s;
        s = "";
        chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x29;
        s = decodeString(chars);
        values[9] = s;
        strings = values;
        // Builds the codec list that initSession registers for every session: five entries, the
        // third a registry over three binary codecs, kept in this order.
        Codec codecs[] = new Codec[5];
        codecs[0] = new ByteArrayPairCodec();
        codecs[1] = new DefaultMessageCodec();
        BinaryCodec binaryCodecs[] = new BinaryCodec[3];
        binaryCodecs[0] = new BasicBinaryCodec();
        binaryCodecs[1] = new OptionalSignatureCodec();
        binaryCodecs[2] = new ExtendedPacketSerializer();
        codecs[2] = new BinaryCodecRegistry(binaryCodecs);
        codecs[3] = new RawBytesCodec();
        codecs[4] = new MessageCodec3();
        commandTypes = codecs;
    }
}
