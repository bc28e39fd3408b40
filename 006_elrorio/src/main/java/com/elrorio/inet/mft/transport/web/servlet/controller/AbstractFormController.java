package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.util.event.Event;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Abstract controller for a form workflow. A form submission is processed by processFormSubmission,
 * any other request shows a new form. Responses are not cached.
 */
public abstract class AbstractFormController extends AbstractController {

    protected AbstractFormController() {
        setCacheSeconds(0);
    }

    public View handleRequest(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        final boolean enabledFlag = AbstractController.enabledFlag;
        final RequestContext requestContext = new RequestContext(request);
        final ResponseContext responseContext = new ResponseContext(response);
        if (isFormSubmission(requestContext)) {
            return processFormSubmission(requestContext, responseContext);
        }
        final View v = showNewForm(requestContext, responseContext);
        if (enabledFlag) {
            Event.flag = !Event.flag;
        }
        return v;
    }

    /**
     * Retrieve a View instance to show when the form has to be displayed.
     *
     * @param request,  RequestContext instance
     * @param response, ResponseContext instance
     */
    protected abstract View showForm(RequestContext request, ResponseContext response);

    /**
     * Process a form submission and return the View instance to show.
     *
     * @param request,  RequestContext instance
     * @param response, ResponseContext instance
     */
    protected abstract View processFormSubmission(RequestContext request, ResponseContext response);

    /**
     * Prepare for the show of a new form. Default implementation simply calls showForm.
     *
     * @param request,  RequestContext instance
     * @param response, ResponseContext instance
     */
    protected View showNewForm(final RequestContext request, final ResponseContext response) {
        return showForm(request, response);
    }

    /**
     * Return if a request is a form submission. The default implementation checks if the request is a POST request.
     * Can be overridden for more specific form recognition.
     *
     * @param request,  RequestContext instance
     */
    protected boolean isFormSubmission(final RequestContext request) {
        return isPostMethod(request.getRequest());
    }
}
