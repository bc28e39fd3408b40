/*
 * Handles a session's authentication-related commands. A request event adds two shared codecs to
 * the session and binds this instance for two classes loaded by name. After that, a simple command
 * is answered with a formatted timestamp, and a shell request fires a request built from the
 * account login and the two shell arguments. Each kind of rejection from that request is mapped to
 * a reply code and a localized message. Class objects are loaded lazily and cached in static
 * fields shared by all instances, while the string table is filled once in the static initializer.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AuthenticationCommandHandler extends AbstractEventHandler implements ConnectionHandler2, SimpleCommandHandler, ShellHandler {

    /**
     * Codecs added to each session by registerHandlers; the same two instances are shared by every
     * session.
     */
    protected static final Codec2[] handlers;
    static Class eventClass;
    static Class sessionClass;
    private static final String[] strings;

    static {
        // The table holds 14 entries, used below as follows: 0 to 3 are rule texts and 4 is their
        // separator, 5 to 8 are rejection message keys, 9 and 10 are class names, and 11 to 13 are
        // message patterns.
        String[] sa = new String[14];
        sa[0] = decodeChars(xorChars(""));
        sa[1] = decodeChars(xorChars(""));
        sa[2] = decodeChars(xorChars(""));
        sa[3] = decodeChars(xorChars(""));
        sa[4] = decodeChars(xorChars(""));
        sa[5] = decodeChars(xorChars(""));
        sa[6] = decodeChars(xorChars(""));
        sa[7] = decodeChars(xorChars(""));
        sa[8] = decodeChars(xorChars(""));
        sa[9] = decodeChars(xorChars(""));
        sa[10] = decodeChars(xorChars(""));
        sa[11] = decodeChars(xorChars(""));
        sa[12] = decodeChars(xorChars(""));
        sa[13] = decodeChars(xorChars(""));
        strings = sa;
        handlers = new Codec2[]{new MessageSerializer4(), new ObjectSerializer()};
    }

    /**
     * Adds the codecs first, then binds this instance to the session for both loaded classes, so
     * that later commands of those types reach it.
     */
    public void handle(RequestEvent e) {
        Session session = e.getSession();
        this.registerHandlers(session);
        this.bindClasses(session);
    }

    public void handle(SimpleCommand command) {
        Session session = command.getSession();
        // Replies with code 215, whose text is the current date formatted by a SimpleDateFormat,
        // and marks the command handled.
        this.reportError(session, 215, new SimpleDateFormat("").format(new Date()));
        command.setHandled();
    }

    /**
     * requireAccount runs first, so a session without an account ends in the AuthException branch
     * with code 530 before any request is fired. Success replies 200, and every rejection replies
     * 452 with a message. The finally block marks the request handled on every path, including the
     * early return.
     */
    public void handleShellRequest(ShellRequest shellRequest) {
        Session session = shellRequest.getSession();
        try {
            Account account = this.requireAccount((EventContext) session);
            PasswordChangeRequest loginEvent = new PasswordChangeRequest(session, account.getLogin(), shellRequest.getPrimaryArgument(), shellRequest.getSecondaryArgument());
            loginEvent.fire();
            this.reportErrorCode(session, 200);
            return;
        } catch (AuthException authError) {
            this.reportErrorCode(session, 530);
        } catch (WrongPasswordRejection keyError) {
            this.reportError(session, 452, this.getMessage(session, strings[8]));
        } catch (PasswordChangeNotAllowedRejection keyError) {
            this.reportError(session, 452, this.getMessage(session, strings[6]));
        } catch (RequirementException authError) {
            this.reportError(session, 452, this.describeFailure(session, authError));
        } catch (PasswordHistoryRejection accountError) {
            // The rejection's numeric code fills argument {0} of the pattern; for example, a code
            // of 5 is substituted as 5.
            this.reportError(session, 452, new MessageFormat(this.getMessage(session, strings[7])).format(new Object[]{new Integer(accountError.getCode())}));
        } catch (PasswordChangeRejection baseError) {
            this.reportError(session, 452, this.getMessage(session, strings[5]));
        } finally {
            shellRequest.setHandled();
        }
    }

    protected void registerHandlers(Session session) {
        this.addItems(session, handlers);
    }

    protected void bindClasses(Session session) {
        // Uses the cached Class when it is set, otherwise loads it by name and stores it; a
        // missing class surfaces as NoClassDefFoundError.
        session.bind(null == eventClass ? (eventClass = AuthenticationCommandHandler.loadClass(strings[10])) : eventClass, this);
        session.bind(null == sessionClass ? (sessionClass = AuthenticationCommandHandler.loadClass(strings[9])) : sessionClass, this);
    }

    /**
     * Picks a pattern by which details are present. Reason plus violations gives the two-argument
     * pattern 11, and reason alone or violations alone gives a one-argument pattern. With neither,
     * table entry 5 is returned as it stands, without a message lookup.
     */
    private String describeFailure(Session session, RequirementException error) {
        if (null != error.getReason() && error.hasViolations()) {
            return new MessageFormat(this.getMessage(session, strings[11])).format(new Object[]{error.getReason(), this.describeFlags(session, error)});
        }
        if (null != error.getReason()) {
            return new MessageFormat(this.getMessage(session, strings[12])).format(new Object[]{error.getReason()});
        }
        if (error.hasViolations()) {
            return new MessageFormat(this.getMessage(session, strings[13])).format(new Object[]{this.describeFlags(session, error)});
        }
        return strings[5];
    }

    /**
     * Concatenates the localized text for each violated rule and puts entry 4 between items only
     * once the buffer is non-empty, so no separator leads the result. For example, with the first
     * and third rules violated, the result is the message for entry 0, then entry 4, then the
     * message for entry 1.
     */
    private String describeFlags(Session session, RequirementException error) {
        StringBuffer buffer = new StringBuffer();
        if (error.violatesFirstRule()) {
            buffer.append(this.getMessage(session, strings[0]));
        }
        if (error.violatesSecondRule()) {
            buffer.append(buffer.length() > 0 ? strings[4] : "").append(this.getMessage(session, strings[3]));
        }
        if (error.violatesThirdRule()) {
            buffer.append(buffer.length() > 0 ? strings[4] : "").append(this.getMessage(session, strings[1]));
        }
        if (error.violatesSecondRule()) {
            buffer.append(buffer.length() > 0 ? strings[4] : "").append(this.getMessage(session, strings[2]));
        }
        return buffer.toString();
    }

    /**
     * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError, keeping it as
     * the cause, so the inline lazy loads need no throws clause.
     */
    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException exception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
        }
    }

    /**
     * Only a one-character input has its char XORed with 3 before the cyclic pass; empty or longer
     * input is returned unchanged.
     */
    private static char[] xorChars(String string) {
        char[] cArray = string.toCharArray();
        if (cArray.length == 1) {
            int n = 0;
            cArray[n] = (char) (cArray[n] ^ 3);
        }
        return cArray;
    }

    // XOR-decodes an obfuscated string literal with a five-key cycle
    private static String decodeChars(char[] cArray) {
        // The length is reread each pass, but the array never changes size, so the loop visits
        // each char once, rewriting in place before the result is interned.
        int n = cArray.length;
        int n2 = 0;
        while (n > n2) {
            char[] cArray2 = cArray;
            int n3 = n2;
            cArray2[n3] = (char) (cArray2[n3] ^ (char) (n2 % 5 == 0 ? 78 : (n2 % 5 == 1 ? 37 : (n2 % 5 == 2 ? 115 : (n2 % 5 == 3 ? 44 : 3)))));
            ++n2;
            n = cArray.length;
        }
        return new String(cArray).intern();
    }
}
