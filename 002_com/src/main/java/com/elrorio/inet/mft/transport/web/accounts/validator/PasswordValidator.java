/*
 * Validates the password carried by web messages for adding a user or changing a password, and
 * writes any failure as a message key and arguments on the ResponseResult. A change must also
 * supply a non-empty password matching its confirmation before the policy check runs. The policy
 * check performs a NewPasswordEvent and translates its CredentialCheckException. A non-compliant
 * password becomes a key chosen by minimum length and required character classes, a recently used
 * one becomes a key carrying the history length, and anything else becomes a generic key. Keys
 * come from a static table decoded once at class load.
 */
package com.elrorio.inet.mft.transport.web.accounts.validator;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.CredentialCheckException;
import com.elrorio.inet.mft.NewPasswordEvent;
import com.elrorio.inet.mft.NewPasswordNotCompliant;
import com.elrorio.inet.mft.PasswordRecentlyUsed;
import com.elrorio.inet.mft.transport.web.accounts.AddUserMsg;
import com.elrorio.inet.mft.transport.web.accounts.password.ChangePasswordMsg;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.Validator;
import com.elrorio.util.StringTools;
import com.elrorio.util.TaggedProperties;

public class PasswordValidator implements Validator {

    /**
     * Read once per validate call; a recognised message returns normally only when this is 0.
     */
    public static int validationFlag ;

    /**
     * Message keys, the phrase separator (index 4) and the exception prefix (index 6), used by
     * index and filled in the static block.
     */
    private static final String[] strings;

    static {
        // The table is completed locally and assigned to the final field once, after all 13 slots
        // are set.
        String[] tmpstrings = new String[13];

        tmpstrings[0] = decodeString(prepareChars(""));

        tmpstrings[1] = decodeString(prepareChars(""));

        tmpstrings[2] = decodeString(prepareChars(""));

        tmpstrings[3] = decodeString(prepareChars(""));

        tmpstrings[4] = decodeString(prepareChars(""));

        tmpstrings[5] = decodeString(prepareChars(""));

        tmpstrings[6] = decodeString(prepareChars(""));

        tmpstrings[7] = decodeString(prepareChars(""));

        tmpstrings[8] = decodeString(prepareChars(""));

        tmpstrings[9] = decodeString(prepareChars(""));

        tmpstrings[10] = decodeString(prepareChars(""));

        tmpstrings[11] = decodeString(prepareChars(""));

        tmpstrings[12] = decodeString(prepareChars(""));

        strings = tmpstrings;
    }

    public PasswordValidator() {
    }

    /**
     * Copies validationFlag into a local so that both checks see one value. A message of neither
     * type reaches the IllegalArgumentException, whose text is strings[6] followed by the
     * message's string form.
     */
    public void validate(WebMsg msg, ResponseResult result) {
        int flag = validationFlag;
        
        if (msg instanceof AddUserMsg) {
            validate((AddUserMsg)msg, result);
            if (flag == 0)
                return;
        }
        if (msg instanceof ChangePasswordMsg) {
            validate((ChangePasswordMsg)msg, result);
            if (flag == 0)
                return;
        }
        throw new IllegalArgumentException(strings[6] + msg);
    }

    /**
     * For a new user only the policy check runs; no confirmation comparison is made.
     */
    private void validate(AddUserMsg msg, ResponseResult result) {
        validatePassword(msg.getDomain(), msg.getPassword(), result, msg.getRequestContext());
    }

    private void validate(ChangePasswordMsg msg, ResponseResult result) {
        String password = msg.getPassword();
        // The short-circuit keeps equals from running on a password that isValidString rejects; a
        // mismatch sets strings[5] and skips the policy check.
        if (!StringTools.isValidString(password) || !password.equals(msg.getPasswordConfirm()))
            result.setErrorKey(strings[5]);
        else
            validatePassword(msg.getDomain(), password, result, msg.getRequestContext());
    }

    /**
     * Performing the event is the check itself: a normal return leaves the result untouched, and
     * only CredentialCheckException is translated. The password must be non-null here because
     * toCharArray is called on it.
     */
    private void validatePassword(MftDomain domain, String password, ResponseResult result, RequestContext request) {
        try {
            new NewPasswordEvent(domain, null, password.toCharArray()).perform();
        } catch (CredentialCheckException failure) {
            if (failure.getResult() instanceof NewPasswordNotCompliant) {
                NewPasswordNotCompliant complianceError = (NewPasswordNotCompliant) failure.getResult();
                Entry entry = formatNonCompliantError(request, complianceError);
                result.setErrorKey(entry.getKey(), entry.getArgs());
            } else if (failure.getResult() instanceof PasswordRecentlyUsed) {
                PasswordRecentlyUsed caseError = (PasswordRecentlyUsed) failure.getResult();
                // The single argument is the history length taken from the exception's result.
                result.setErrorKey(strings[7], new Object[] {new Integer(caseError.getHistoryLength())});
            } else {
                result.setErrorKey(strings[8]);
            }
        }
    }

    /**
     * Chooses from a non-null minimum length and any required class. Both give strings[1] with the
     * length and the phrase list, length alone gives strings[0], classes alone give strings[3],
     * and neither gives strings[2] with no arguments.
     */
    private Entry formatNonCompliantError(RequestContext request, NewPasswordNotCompliant complianceError) {
        Entry entry;
        if (complianceError.getMinPasswordLength() != null && isCharacterClassRequired(complianceError)) {
            entry = new Entry(strings[1], new Object[] {
                complianceError.getMinPasswordLength(),
                getSpecialCharactersString(request, complianceError), 
            });
        } else if (complianceError.getMinPasswordLength() != null) {
            entry = new Entry(strings[0], new Object[] {complianceError.getMinPasswordLength()});
        } else if (isCharacterClassRequired(complianceError)) {
            entry = new Entry(strings[3], new Object[] {getSpecialCharactersString(request, complianceError)});
        } else {
            entry = new Entry(strings[2], new Object[0]);
        }
        return entry;
    }

    /**
     * Phrases are looked up in the request's domain resources and appended in a fixed order:
     * uppercase, lowercase, numeric, non-alphanumeric. For example, lowercase plus numeric yields
     * the strings[10] phrase, the separator, then the strings[12] phrase.
     */
    private String getSpecialCharactersString(RequestContext request, NewPasswordNotCompliant complianceError) {
        StringBuffer sb = new StringBuffer();
        TaggedProperties messages = request.getDomainResources();
        if (complianceError.isUppercaseRequired()) {
            appendPhrase(sb, messages.getProperty(strings[9]));
        }
        if (complianceError.isLowercaseRequired()) {
            appendPhrase(sb, messages.getProperty(strings[10]));
        }
        if (complianceError.isNumericRequired()) {
            appendPhrase(sb, messages.getProperty(strings[12]));
        }
        if (complianceError.isNonAlphaNumericRequired()) {
            appendPhrase(sb, messages.getProperty(strings[11]));
        }
        return sb.toString();
    }

    /**
     * Adds the separator strings[4] only when the buffer already holds text, so the list never
     * starts with a separator.
     */
    private void appendPhrase(StringBuffer sb, String phrase) {
        if (sb.length() > 0)
            sb.append(strings[4]);
        sb.append(phrase);
    }

    /**
     * Copies aStr into a fresh array for decodeString to overwrite; only one-character input is
     * altered here.
     */
    private static char[] prepareChars(String aStr) {
        char[] result = aStr.toCharArray();
        // single-character strings get an extra XOR
        if (result.length == 1) result[0] = (char) (result[0] ^ 0x19);
        return result;
    }

    // XORs the characters with a five-value cycling key
    private static String decodeString(char[] input) {
        // Key index is i % 5, so positions 0 and 5 share a key; the decoded result is interned.
        for (int i = 0, n = input.length; i < n; i++) {
            char key = 0;

            switch(i % 5) {
                case 0: key = 0x45; break;
                case 1: key = 0xb; break;
                case 2: key = 0x58; break;
                case 3: key = 0x68; break;
                case 4: key = 0x19; break;
            }

            input[i] = (char) (input[i] ^ key);
        }

        return (new String(input)).intern();
    }

    /**
     * True when any of the four class flags is set; it drives both the key choice and whether a
     * phrase list is built.
     */
    private static boolean isCharacterClassRequired(NewPasswordNotCompliant complianceError) {
        return complianceError.isUppercaseRequired() || complianceError.isLowercaseRequired()
            || complianceError.isNumericRequired() || complianceError.isNonAlphaNumericRequired();
    }

    /** A message key of the result and its arguments. */
    private static class Entry {
        private final String key;
        private final Object[] args;

        /**
         * Stores key and args as given; the args array is not copied.
         */
        Entry(String key, Object[] args) {
            this.key = key;
            this.args = args;
        }

        String getKey() {
            return key;
        }

        Object[] getArgs() {
            return args;
        }
    }
}
