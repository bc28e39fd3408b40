package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.Assert;

import javax.servlet.http.HttpServletResponse;

/**
 * The HTTP response of a web client request and the result (error or success message) shown with it.
 */
public class ResponseContext {

    private final HttpServletResponse response;

    /**
     * Starts with an empty result so getResult never returns null; setResult keeps that true by
     * rejecting null.
     */
    private ResponseResult result = new ResponseResult();

    public ResponseContext(HttpServletResponse response) {
        Assert.notNull(response);
        this.response = response;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public ResponseResult getResult() {
        return result;
    }

    public void setResult(ResponseResult result) {
        Assert.notNull(result);
        this.result = result;
    }
}
