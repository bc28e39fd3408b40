package com.elrorio.inet.mft.transport.web.servlet;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface View {

    View addObject(String key, Object value);

    /**
     * Add the supplied object to the View.
     *
     * @param value the object to add
     * @return The current instance
     */
    View addObject(Object value);

    /**
     * Copy elements from the given Map instance into the View's model
     *
     * @param map populated with elements to be copied into View's model
     * @return The current instance
     */
    View addModel(Map map);

    /**
     * Renders the content
     *
     * @param request  HttpServletRequest instance
     * @param response HttpServletResponse instance
     */
    void render(HttpServletRequest request, HttpServletResponse response);
}
