/*
 * Serves a password-reset form that is gated by a challenge looked up from a request parameter.
 * Opening the form and validating a post both check the challenge first, and they report a missing
 * or already-used challenge as an error key on the shared ResponseResult. Validation then requires
 * a non-empty password equal to its confirmation. Submission fires a ResetPasswordRequest and, on
 * success, passes the challenge's domain and login to the success view. Each failure type maps to
 * its own error key and the form is shown again, and view names and message keys come from a table
 * filled once at class load.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.ChallengeFailure;
import com.elrorio.inet.ExecuteWorkflow;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.controller.CancellableFormController;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.util.StringTools;
import com.elrorio.util.TaggedProperties;

public class ResetPasswordController extends CancellableFormController {

    public static final String PARAM_CHALLENGE = "";
    private static final String PARAM_PASSWORD;
    
    private static final String PARAM_CONFIRM_PASSWORD;
    /**
     * View names and message keys, used by index; the static block below fills all 19 slots.
     */
    private static final String[] strings;

    static {
        // The table is filled in a local array and assigned to the final field only after every
        // slot is set, so the field is assigned exactly once.
        String[] tmpstrings = new String[19];

        // Each value passes through prepareChars and then decodeString, which overwrites the char
        // array in place and returns an interned String.
        PARAM_PASSWORD = decodeString(prepareChars(""));

        PARAM_CONFIRM_PASSWORD = decodeString(prepareChars(""));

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

        tmpstrings[13] = decodeString(prepareChars(""));

        tmpstrings[14] = decodeString(prepareChars(""));

        tmpstrings[15] = decodeString(prepareChars(""));

        tmpstrings[16] = decodeString(prepareChars(""));

        tmpstrings[17] = decodeString(prepareChars(""));

        tmpstrings[18] = decodeString(prepareChars(""));

        strings = tmpstrings;
    }

    /**
     * Configures three views: the form and success views are JSTL pages named from the table,
     * while cancelling redirects.
     */
    public ResetPasswordController() {
        setFormView(new JstlView(strings[17]));
        setSuccessView(new JstlView(strings[18]));
        setCancelView(new RedirectView(""));
    }

    /**
     * Checks the challenge before rendering an empty form; if it is missing or used, a separate
     * error view named by strings[0] is returned carrying the result, and the base form is not
     * shown.
     */
    protected View showNewForm(RequestContext request, ResponseContext response) {
        ResponseResult result = response.getResult();
        validateChallenge(request, result);
        if (result.isError()) {
            return new JstlView(strings[0]).addObject(result);
        }

        return super.showNewForm(request, response);
    }

    /**
     * The reset happens only inside ResetPasswordRequest.fire(); on failure, the exception type
     * decides which error key is set, and control falls through to showForm so the user stays on
     * the form.
     */
    protected View onSubmit(RequestContext request, ResponseContext response) {
        ResponseResult result = response.getResult();

        String password = request.getParameter(PARAM_PASSWORD);
        // A blank challenge parameter yields a null challenge here, because getChallenge skips the
        // lookup.
        Challenge challenge = getChallenge(request.getParameter(PARAM_CHALLENGE));
        try {
            new ResetPasswordRequest(getApplicationContext(), challenge, password).fire();
            // The success key is recorded on the result before the base class builds the success
            // view.
            result.setSuccessKey(strings[4]);

            View view = super.onSubmit(request, response);
            // Domain and login come from the challenge that was looked up before the reset.
            view.addObject(strings[3], challenge.getDomain());
            view.addObject(strings[1], challenge.getLogin());

            return view;
        } catch (ChallengeFailure cf) {
            result.setErrorKey(strings[5]);
        } catch (ExecuteWorkflow w) {
            // A workflow rejection is turned into a key plus arguments by formatNonCompliantError.
            Entry entry = formatNonCompliantError(request, w);
            result.setErrorKey(entry.getKey(), entry.getArgs());
        } catch (Exception e) {
            result.setErrorKey(strings[2]);
        }

        return showForm(request, response);
    }

    /**
     * Returns after a challenge error so that it is reported alone, without also running the
     * password check on the same result.
     */
    protected void validate(RequestContext request, ResponseResult result) {
        validateChallenge(request, result);
        if (result.isError())
            return;
        
        String password = request.getParameter(PARAM_PASSWORD);
        // Because of the short-circuit, equals runs only when isValidString accepts the password;
        // a mismatched confirmation sets strings[6].
        if (!StringTools.isValidString(password) || !password.equals(request.getParameter(PARAM_CONFIRM_PASSWORD)))
            result.setErrorKey(strings[6]);
    }

    /**
     * A null challenge (blank parameter, or a lookup that returns null) maps to strings[16], and a
     * used one to strings[15]; otherwise the result is left untouched.
     */
    private void validateChallenge(RequestContext request, ResponseResult result) {
        Challenge challenge = getChallenge(request.getParameter(PARAM_CHALLENGE));
        if (challenge == null)
            result.setErrorKey(strings[16]);
        else if (challenge.isUsed())
            result.setErrorKey(strings[15]);
    }

    /**
     * Returns null for a blank value without issuing a request; otherwise returns whatever
     * GetChallengeRequest yields.
     */
    private Challenge getChallenge(String credentials) {
        return StringTools.isValidString(credentials) ? new GetChallengeRequest(getApplicationContext(), credentials).fire().getChallenge() : null;
    }
    
    /**
     * Chooses a key from two conditions. If a() is non-null and f() is true, it uses strings[7]
     * with a() and the phrase list from getSpecialCharactersString. If only a() is set, it uses
     * strings[8] with a(). If only f() holds, it uses strings[9] with the phrase list. If neither
     * applies, it falls back to the generic strings[2] with no arguments.
     */
    private Entry formatNonCompliantError(RequestContext request, ExecuteWorkflow workflowError) {
        Entry entry;
        if (workflowError.a() != null && workflowError.f()) {
            entry = new Entry(strings[7], new Object[] {
                workflowError.a(), getSpecialCharactersString(request, workflowError), 
            });
        } else if (workflowError.a() != null) {
            entry = new Entry(strings[8], new Object[] {workflowError.a()});
        } else if (workflowError.f()) {
            entry = new Entry(strings[9], new Object[] {getSpecialCharactersString(request, workflowError)});
        } else {
            entry = new Entry(strings[2], new Object[0]);
        }
        return entry;
    } 
    
    /**
     * Joins localized phrases, one for each true flag among b(), c(), d() and e(), in that order,
     * adding separator strings[14] only when text already precedes. For example, with b() false
     * and c() and e() true, the result is the strings[13] phrase, then the separator, then the
     * strings[12] phrase.
     */
    private String getSpecialCharactersString(RequestContext request, ExecuteWorkflow workflowError) {
        TaggedProperties messages = getMessages(request);
        StringBuffer sb = new StringBuffer();
        if (workflowError.b()) {
            sb.append(messages.getProperty(strings[11]));
        }
        if (workflowError.c()) {
            sb.append((sb.length() > 0 ? strings[14] : "")).append(messages.getProperty(strings[13]));
        }
        if (workflowError.d()) {
            sb.append((sb.length() > 0 ? strings[14] : "")).append(messages.getProperty(strings[10]));
        }
        if (workflowError.e()) {
            sb.append((sb.length() > 0 ? strings[14] : "")).append(messages.getProperty(strings[12]));
        }
        return sb.toString();
    }

    /**
     * Returns aStr's characters as a fresh array for decodeString to overwrite; empty or longer
     * strings pass through unaltered.
     */
    private static char[] prepareChars(String aStr) {
        char[] result = aStr.toCharArray();
        
        // single-character strings get an extra XOR
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 0x43);
        }
        
        return result;
    }

    // XORs the characters with a five-value cycling key
    private static String decodeString(char[] input) {
        // Position i uses key i % 5, so positions 0 and 5 share the same key.
        for (int i = 0, n = input.length; i < n; i++) {
            char key = 0;

            switch(i % 5) {
                case 0: key = 0x5c; break;
                case 1: key = 0x17; break;
                case 2: key = 0x48; break;
                case 3: key = 0x50; break;
                case 4: key = 0x43; break;
            }

            input[i] = (char) (input[i] ^ key);
        }

        return (new String(input)).intern();
    }
}
