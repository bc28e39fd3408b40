/*
 * Serves the account pages. A handler bound to a session receives manage and edit account messages
 * and renders a JSTL view holding the login info, the message result and the session's account.
 * When the edit form is posted with the save parameter, it writes the new username and email
 * through an AccountPutRequest and then redirects. Message classes are loaded by name and cached
 * in static fields, and every string constant is built by the two XOR decoding helpers during
 * static initialisation.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.datastore.AccountPutRequest;
import com.elrorio.inet.mft.transport.web.common.RequestContext;

import com.elrorio.inet.vfs.Account;

import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;

public class ManageAccountHandler extends AccountMessageHandler implements ManageAccountMsg.Handler, EditAccountMsg.Handler {

    /**
     * Holds eight decoded constants: two view names, the redirect target, two class names, two
     * option keys and the success key. All of them are built in the static block before any
     * handler method can run.
     */
    private static final String[] encodedStrings;

    static {
        String[] encodedTemp = new String[8];
        encodedTemp[0] = decodeToString(decodeToChars(""));
        encodedTemp[1] = decodeToString(decodeToChars(""));
        encodedTemp[2] = decodeToString(decodeToChars(""));
        encodedTemp[3] = decodeToString(decodeToChars(""));
        encodedTemp[4] = decodeToString(decodeToChars(""));
        encodedTemp[5] = decodeToString(decodeToChars(""));
        encodedTemp[6] = decodeToString(decodeToChars(""));
        encodedTemp[7] = decodeToString(decodeToChars(""));
        encodedStrings = encodedTemp;
    }
    private static final String PARAM_CANCEL = decodeToString(decodeToChars(""));
    private static final String PARAM_SAVE = decodeToString(decodeToChars(""));
    /**
     * Both fields are null until the ternaries in handle(RequestEvent) fill them, so Class.forName
     * runs only while the cache is still empty.
     */
    static Class manageAccountMsgClass;
    static Class editAccountMsgClass;

    // Registers this handler for the manage and edit account messages.
    public void handle(RequestEvent event) {
        Session session = event.getSession();
        // Each message class is stored as a session option under its own key and then bound to
        // this handler.
        session.setOption(encodedStrings[6], ((manageAccountMsgClass == null) ? (manageAccountMsgClass = loadClass(encodedStrings[3])) : manageAccountMsgClass));
        session.bind(((manageAccountMsgClass == null) ? (manageAccountMsgClass = loadClass(encodedStrings[3])) : manageAccountMsgClass), this);
        session.setOption(encodedStrings[5], ((editAccountMsgClass == null) ? (editAccountMsgClass = loadClass(encodedStrings[4])) : editAccountMsgClass));
        session.bind(((editAccountMsgClass == null) ? (editAccountMsgClass = loadClass(encodedStrings[4])) : editAccountMsgClass), this);
    }

    public void handle(ManageAccountMsg msg) {
        Account account = getAccount(msg.getSession());
        createView(encodedStrings[0], account, msg).render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    public void handle(EditAccountMsg msg) {
        Account account = getAccount(msg.getSession());
        // Saving needs a POST that carries the save parameter. For example, a GET with that
        // parameter skips saving and falls through to the edit view.
        if (isSave(msg)) {
            saveAccount(account, msg);
        }
        // After a save or a cancel the client gets a redirect; otherwise the edit form is rendered
        // again with the account and the result.
        View view = (isCancel(msg) || isSave(msg)) ? new RedirectView(encodedStrings[2]) : createView(encodedStrings[1], account, msg);
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * The fields are set on the account before the put request runs, so the stored record carries
     * the new values. The success key is set only after execute returns normally.
     */
    private void saveAccount(Account account, EditAccountMsg msg) {
        account.setUsername(msg.getUsername());
        account.setEmailAddress(msg.getEmail());
        new AccountPutRequest(msg.getDomain(), account).execute();
        msg.getResult().setSuccessKey(encodedStrings[7]);
    }

    private View createView(String viewName, Account account, AccountMsg msg) {
        View view = new JstlView(viewName);
        view.addModel(createLoginInfoModel(msg));
        view.addObject(msg.getResult());
        view.addObject(account);
        return view;
    }

    private boolean isCancel(AccountMsg msg) {
        return isFormSubmission(PARAM_CANCEL, msg);
    }

    private boolean isSave(AccountMsg msg) {
        return isFormSubmission(PARAM_SAVE, msg);
    }

    /**
     * Returns true only for a POST whose parameter is present; an empty value still counts,
     * because only null is rejected.
     */
    private boolean isFormSubmission(String name, AccountMsg msg) {
        RequestContext requestContext = msg.getRequestContext();
        return (requestContext.isPostMethod()) && requestContext.getParameter(name) != null;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns a missing class into an unchecked error and keeps the original exception as
            // its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // First step of the string decoding: single characters get an extra XOR.
    private static char[] decodeToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'e';
        }
        return chars;
    }

    // Second step of the string decoding: XOR with a five-character repeating key.
    private static String decodeToString(char[] chars) {
        // Works in place on the array from toCharArray and picks the key character by index modulo
        // 5, so indexes 0 and 5 use the same key. The result is interned, so equal constants share
        // one instance.
        char[] decodedChars = chars;
        int length = decodedChars.length;
        for (int i = 0; length > i; i++) {
            char[] chars1 = decodedChars;
            int i1 = i;
            switch (i % 5) {
                case 0:
                    chars1[i1] = (char) (decodedChars[i] ^ '[');
                    break;

                case 1:
                    chars1[i1] = (char) (decodedChars[i] ^ 'i');
                    break;

                case 2:
                    chars1[i1] = (char) (decodedChars[i] ^ 29);
                    break;

                case 3:
                    chars1[i1] = (char) (decodedChars[i] ^ 'X');
                    break;

                default:
                    chars1[i1] = (char) (decodedChars[i] ^ 'e');
                    break;
            }
        }
        return new String(decodedChars).intern();
    }

}
