package com.elrorio.inet.mft.transport.web.servlet;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;

/**
 * Interface that must be implemented by objects that can validate a given Request.
 */
public interface Validator {

    /**
     * Validates the Request instance.
     *
     * @param request {@link WebMsg} instance
     * @param result  {@link ResponseResult} instance
     */
    void validate(WebMsg request, ResponseResult result);
}
