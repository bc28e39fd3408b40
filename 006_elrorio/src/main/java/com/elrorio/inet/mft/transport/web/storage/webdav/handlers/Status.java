package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import javax.servlet.http.HttpServletResponse;

/** The reason phrases of the HTTP status codes the WebDAV multistatus answers carry. */
final class Status {

    private Status() {
    }

    /**
     * Only 200 and 404 have a phrase; any other code comes back as its number, e.g. 403 gives
     * "403".
     */
    static String getStatusText(int code) {
        switch (code) {
            case HttpServletResponse.SC_OK:
                return "OK";
            case HttpServletResponse.SC_NOT_FOUND:
                return "Not Found";
            default:
                return String.valueOf(code);
        }
    }
}
