package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.util.Assert;

/**
 * Form controller that treats a request carrying the cancel parameter as a cancellation.
 *
 * @see com.elrorio.inet.mft.transport.web.servlet.controller.SimpleFormController
 */
public class CancellableFormController extends SimpleFormController {
    private static final String PARAM_CANCEL;
    private View cancelView;
    private String cancelParam;
    private static final String cancelErrorMessage = decodeXorString(toXorChars(""));

    static {
        PARAM_CANCEL = decodeXorString(toXorChars(""));
    }

    /**
     * Create a new CancellableFormController, using the default cancel parameter name.
     */
    public CancellableFormController() {
        setCancelParam(PARAM_CANCEL);
    }

    /**
     * Return the view to display when the form is cancelled.
     */
    public View getCancelView() {
        return cancelView;
    }

    /**
     * Set the view to display when the form is cancelled.
     *
     * @param view newly set view instance
     */
    public void setCancelView(final View view) {
        Assert.notNull(view);
        this.cancelView = view;
    }

    /**
     * The name of the cancel parameter for this controller, indicating that the
     * cancel button was hit and the command shouldn't be bound.
     */
    public String getCancelParam() {
        return cancelParam;
    }

    /**
     * Set the name of the cancel parameter for this controller, indicating that
     * the cancel button was hit and the command shouldn't be bound.
     *
     * @param s name of the cancel parameter for this controller
     */
    protected void setCancelParam(final String s) {
        Assert.isValidString(s);
        this.cancelParam = s;
    }

    /**
     * Overridden method which checks if a cancel parameter is present in the request. If so, calls
     * {@link #onCancel(
     *com.elrorio.inet.mft.transport.web.common.RequestContext,
     *com.elrorio.inet.mft.transport.web.common.ResponseContext)} instead of form submission handling.
     * If no cancel parameter is present, processing continues normally.
     *
     * @param request,  RequestContext instance
     * @param response, ResponseContext instance
     */
    protected View processFormSubmission(final RequestContext request, final ResponseContext response) {
        if (isCancel(request)) {
            return onCancel(request, response);
        }
        return super.processFormSubmission(request, response);
    }

    /**
     * Is it a form submission or a cancellation?
     *
     * @param request,  RequestContext instance
     */
    protected boolean isFormSubmission(final RequestContext request) {
        return super.isFormSubmission(request) || isCancel(request);
    }

    /**
     * React to a cancel request. If a cancel view is set, that view is returned. Otherwise
     * the not-null assertion fails.
     *
     * @param request,  RequestContext instance
     * @param response, ResponseContext instance
     * @return View instance
     */
    protected View onCancel(final RequestContext request, final ResponseContext response) {
        final View view = getCancelView();
        Assert.notNull(view, cancelErrorMessage);
        return view;
    }

    /**
     * Check if a valid cancel request was received, i.e. if the cancel parameter is present.
     *
     * @param request,  RequestContext instance
     * @return boolean flag indicating if its a cancel request
     */
    private boolean isCancel(final RequestContext request) {
        return request.getParameter(getCancelParam()) != null;
    }

    // Decodes an XOR-encoded string
    private static String decodeXorString(char[] xoredChars) {
        char[] decodedChars = xoredChars;
        for (int i = 0; xoredChars.length > i; i++) {
            decodedChars[i] ^= i % 5 == 0 ? 15
                    : i % 5 == 1 ? 82
                    : i % 5 == 2 ? 44
                    : i % 5 == 3 ? 64
                    : 'E';
        }
        return new String(decodedChars).intern();
    }

    // Converts the encoded source to chars; a source shorter than two chars has its first char XORed
    private static char[] toXorChars(String source) {
        char[] result = source.toCharArray();
        if (result.length == 1) {
            result[0] ^= 'E';
        }
        return result;
    }
}
