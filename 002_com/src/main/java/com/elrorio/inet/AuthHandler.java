/*
 * Sets up a session for login handling and answers login and info requests with numbered status
 * replies. handle installs the shared DEFAULT_COMMANDS codecs and then binds this object to the
 * session under two classes loaded by name. handleLogin fires a LoginEvent and turns each kind of
 * rejection into its own status and message, with describeFailure and describeFlags building the
 * text for workflow failures. Message keys and class names come from the strings table, which the
 * static initializer fills once at class load, before DEFAULT_COMMANDS is built.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.vfs.Account;

import com.elrorio.util.event.EventContext;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Handles client login checks and info requests, registering the default
 * codecs and listeners for a {@link Session}.
 */
public class AuthHandler extends AbstractEventHandler implements
        BindableHandler, InfoRequestListener, NamedStringVisitor {
    // The default codecs added to each session.
    protected static final Codec2[] DEFAULT_COMMANDS;

    /**
     * Cached results of loadClass for the two bind targets; each stays null until bindHandlers
     * first needs it and is reused after that.
     */
    static Class handleClass;
    static Class handleClassAlt;

    /**
     * Message keys, separators and class names, looked up by index; each entry is produced once by
     * decodeKey and interned.
     */
    private static final String[] strings;

    static {
        String[] obfuscated = {
                "", //0
                "", //1
                "", //2
                "", //3
                "", //4
                "", //5
                "", //6
                "", //7
                "", //8
                "", //9
                "", //10
                "", //11
                "", //12
                "", //13
        };

        // Each entry passes through toKeyChars and then decodeKey in source order, so indexes 0 to
        // 13 match the positions in the array above.
        strings = new String[] {decodeKey(toKeyChars(obfuscated[0])),
                decodeKey(toKeyChars(obfuscated[1])),
                decodeKey(toKeyChars(obfuscated[2])),
                decodeKey(toKeyChars(obfuscated[3])),
                decodeKey(toKeyChars(obfuscated[4])),
                decodeKey(toKeyChars(obfuscated[5])),
                decodeKey(toKeyChars(obfuscated[6])),
                decodeKey(toKeyChars(obfuscated[7])),
                decodeKey(toKeyChars(obfuscated[8])),
                decodeKey(toKeyChars(obfuscated[9])),
                decodeKey(toKeyChars(obfuscated[10])),
                decodeKey(toKeyChars(obfuscated[11])),
                decodeKey(toKeyChars(obfuscated[12])),
                decodeKey(toKeyChars(obfuscated[13])), };

        // Built in the same static block after strings; these instances are shared by every
        // session that runDefaults sets up.
        DEFAULT_COMMANDS = new Codec2[] {new MessageCodec8(),
                new StringPairCodec() };
    }

    /**
     * Adds the default codecs and binds this handler to the session.
     *
     * @param event The incoming {@link MessageEvent}.
     */
    public void handle(MessageEvent event) {
        Session session = event.getSession();

        // Codecs are registered first and the handler is bound second, both on the session taken
        // from the event.
        runDefaults(session);
        bindHandlers(session);
    }

    /**
     * Replies to an {@link InfoRequest} with the current date and time.
     *
     * @param command The incoming {@link InfoRequest}.
     */
    public void onEvent(InfoRequest command) {
        Session session = command.getSession();

        // The reply layout depends entirely on the pattern given to SimpleDateFormat; building a
        // formatter per call avoids sharing one between sessions, since SimpleDateFormat is not
        // thread-safe.
        String msg = new SimpleDateFormat("")
                .format(new Date());
        sendEvent(session, 215, msg);

        command.setHandled();
    }

    /**
     * Checks the client's login details and replies with the outcome.
     *
     * @param command The incoming {@link NamedStringCommand}.
     */
    public void handleLogin(NamedStringCommand command) {
        Session session = command.getSession();

        try {
            // The session is cast to EventContext for getAccount, so it must implement that
            // interface; a ClassCastException is not among the caught types and escapes after
            // finally runs.
            Account account = getAccount((EventContext) session);

            // Listeners of the LoginEvent reject a login by throwing one of the exceptions caught
            // below; 200 is sent only when fire returns normally.
            new LoginEvent(session, account.getLogin(), command.getKey(),
                    command.getValue()).fire();

            sendMessage(session, 200);
        } catch (FileAccessException e) {
            // A FileAccessException answers with 530 and no text, while every other rejection
            // below answers with 452 and a message looked up for the session.
            sendMessage(session, 530);
        } catch (ClientRefusedException e) {
            sendEvent(session, 452, getMessage(session,
                    strings[2]));
        } catch (ClientUnsupportedException e) {
            sendEvent(session, 452, getMessage(session,
                    strings[1]));
        } catch (ExecuteWorkflow e) {
            // Workflow execution failures get text built from the exception's subject and flags.
            sendEvent(session, 452,
                    describeFailure(session, e));
        } catch (DeleteWorkflow e) {
            // The looked-up message is a MessageFormat pattern whose {0} receives the exception's
            // count; a pattern "limit {0} reached" with a count of 3 gives "limit 3 reached".
            MessageFormat fm = new MessageFormat(getMessage(session, strings[0]));
            String msg = fm.format(new Object[] { new Integer(e.getCount()) });
            sendEvent(session, 452, msg);
        } catch (ClientCheckException e) {
            // Uses the same key that describeFailure falls back to when it has nothing more
            // specific.
            sendEvent(session, 452, getMessage(session,
                    strings[3]));
        } finally {
            // Runs on success, on each caught rejection and on any uncaught exception, so the
            // command is always marked handled.
            command.setHandled();
        }
    }

    /**
     * Adds the default codecs to the {@link Session}.
     *
     * @param session The current {@link Session}.
     */
    protected void runDefaults(Session session) {
        addListeners(session, DEFAULT_COMMANDS);
    }

    /**
     * The ternaries resolve each class only while its cache field is null and store it, so later
     * sessions skip Class.forName.
     */
    protected void bindHandlers(Session session) {
        session.bind(handleClass == null
                ? (handleClass = loadClass(strings[5]))
                : handleClass, this);
        session.bind(handleClassAlt == null
                ? (handleClassAlt = loadClass(strings[4]))
                : handleClassAlt, this);
    }

    /**
     * Chooses by whether the exception has a subject and whether any flag is set: both use
     * strings[7] with two arguments, a subject alone strings[8], flags alone strings[6].
     */
    private String describeFailure(Session session, ExecuteWorkflow e) {
        String result;
        MessageFormat fm;

        if (e.getSubject() != null && e.hasFlags()) {
            fm = new MessageFormat(getMessage(session, strings[7]));
            result = fm.format(new Object[] { e.getSubject(),
                    describeFlags(session, e) });
        } else if (e.getSubject() != null) {
            fm = new MessageFormat(getMessage(session, strings[8]));
            result = fm.format(new Object[] { e.getSubject() });
        } else if (e.hasFlags()) {
            fm = new MessageFormat(getMessage(session, strings[6]));
            result = fm.format(new Object[] { describeFlags(session, e) });
        } else {
            // With neither subject nor flags, the raw table entry is returned instead of the text
            // getMessage would give for it.
            result = strings[3];
        }
        return result;
    }

    /**
     * Appends the text for each flag that is set, adding strings[12] before an entry only when the
     * buffer already holds something; with only the third flag set the result is that flag's text
     * alone, with no leading separator.
     */
    private String describeFlags(Session session, ExecuteWorkflow e) {
        StringBuffer sb = new StringBuffer();
        if (e.isFirstFlagSet()) {
            sb.append(getMessage(session, strings[13]));
        }
        if (e.isSecondFlagSet()) {
            sb.append(sb.length() > 0 ? strings[12] : "").append(
                    getMessage(session, strings[11]));
        }
        if (e.isThirdFlagSet()) {
            sb.append(sb.length() > 0 ? strings[12] : "").append(
                    getMessage(session, strings[10]));
        }
        if (e.isSecondFlagSet()) {
            sb.append(sb.length() > 0 ? strings[12] : "").append(
                    getMessage(session, strings[9]));
        }
        return sb.toString();
    }

    /**
     * Turns a missing class into a NoClassDefFoundError with the ClassNotFoundException as its
     * cause, so the caching ternaries need no checked-exception handling.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            final NoClassDefFoundError error = new NoClassDefFoundError();
            throw (NoClassDefFoundError) error.initCause(e);
        }
    }

    /**
     * Only a one-character input is XORed here before decodeKey; longer inputs pass through
     * unchanged.
     */
    private static char[] toKeyChars(String s) {
        char[] s_ = s.toCharArray();
        if (s_.length == 1) {
            s_[0] ^= 0x5c;
        }
        return s_;
    }

    /**
     * XORs each char in place with a value picked by its position modulo 5, so the pattern repeats
     * every five chars, then interns the result.
     */
    private static String decodeKey(char[] s) {
        for (int i = 0, len = s.length; i < len; i++) {
            char x = s[i];
            int t = 0x5c;
            switch (i % 5) {
                case 0: t = 0x34; break;
                case 1: t = 0x18; break;
                case 2: t = 0x25; break;
                case 3: t = 0x48; break;
            }
            s[i] = (char) (x ^ t);
        }
        return new String(s).intern();
    }

}
