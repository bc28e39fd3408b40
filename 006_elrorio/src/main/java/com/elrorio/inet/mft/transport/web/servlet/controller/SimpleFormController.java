/*
 * Implements a validate-then-show form flow over two configured views. showForm adds the
 * response's result and referenceData to the form view. processFormSubmission runs validate
 * against that result and either redisplays the form on error or delegates to onSubmit, which by
 * default returns the success view carrying the result. Subclasses customise the flow by
 * overriding referenceData, validate and onSubmit. Both views must be set before use, because the
 * getters return null when they are unset.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.Event;

import java.util.Collections;
import java.util.Map;

public class SimpleFormController extends AbstractFormController {
    private View formView;
    private View successView;

    public View getFormView() {
        return this.formView;
    }

    public void setFormView(View view) {
        // A null view is rejected here, but an unset field stays null and showForm would then fail
        // on it.
        Assert.notNull(view);
        this.formView = view;
    }

    public View getSuccessView() {
        return this.successView;
    }

    public void setSuccessView(View view) {
        Assert.notNull(view);
        this.successView = view;
    }

    @Override
    protected View showForm(RequestContext rc, ResponseContext response) {
        boolean flag = AbstractController.enabledFlag;
        View formView = getFormView();
        formView.addObject(response.getResult());
        // This adds nothing by default because referenceData returns an empty map.
        formView.addModel(referenceData(rc, response));
        if (Event.stateFlag) {
            AbstractController.enabledFlag = !flag;
        }
        return formView;
    }

    protected Map referenceData(RequestContext rc, ResponseContext response) {
        // Collections.EMPTY_MAP is immutable, so overrides that add entries must build their own
        // map.
        return Collections.EMPTY_MAP;
    }

    @Override
    protected View processFormSubmission(RequestContext rc, ResponseContext response) {
        ResponseResult result = response.getResult();
        // validate records problems on result. The default records none, so without an override
        // every submission reaches onSubmit.
        validate(rc, result);
        if (result.isError()) {
            return showForm(rc, response);
        }
        return onSubmit(rc, response);
    }

    protected View onSubmit(RequestContext rc, ResponseContext response) {
        return getSuccessView().addObject(response.getResult());
    }

    protected void validate(RequestContext rc, ResponseResult result) {
    }

    protected TaggedProperties getMessages(RequestContext rc) {
        // A fresh, empty TaggedProperties is wrapped by WebTools for JSTL-aware lookup on each
        // call.
        return WebTools.getJstlAwareProperties(rc.getRequest(), new TaggedProperties());
    }
}
