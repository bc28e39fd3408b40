package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.servlet.View;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface Controller {
    /**
     * Process the request and return the View to render.
     *
     * @param request,  HttpServletRequest instance
     * @param response, HttpServletResponse instance
     * @throws Exception in case of errors
     */
    View handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception;
}
