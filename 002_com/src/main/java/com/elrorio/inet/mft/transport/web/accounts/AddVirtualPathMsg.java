package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class AddVirtualPathMsg extends AccountMsg {
    public static final String PARAM_PATH;
    public static final String PARAM_REAL_PATH;
    public static final String PARAM_RESOURCE;
    public static final String PARAM_PATH_TYPE;
    public static final String PATH_TYPE_REAL;
    public static final String PARAM_FILE_DOWNLOADING_ALLOWED;
    public static final String PARAM_FILE_UPLOADING_ALLOWED;
    public static final String PARAM_FILE_DELETION_ALLOWED;
    public static final String PARAM_FILE_APPENDING_ALLOWED;
    public static final String PARAM_FILE_LISTING_ALLOWED;
    public static final String PARAM_DIR_MAKING_ALLOWED;
    public static final String PARAM_DIR_DELETION_ALLOWED;
    public static final String PARAM_DIR_LISTING_ALLOWED;
    public static final String PARAM_SUBDIR_BROWSING_ALLOWED;
    public static final String PARAM_SECURED;
    public static final String PARAM_DENIED;
    public static final String PARAM_CREATE_IF_NOT_EXISTS;
    private static final String[] lookupStrings;

    public AddVirtualPathMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    public String getName() {
        return lookupStrings[1];
    }


    public String[] getActualPaths() {
        String paths = this.requestContext.getParameter(lookupStrings[0]);
        return paths != null ? EditUserMsg.DELIM_PATTERN.split(paths) : null;
    }


    public String getPath() {
        return this.requestContext.getParameter(PARAM_PATH);
    }

    public String getRealPath() {
        return this.requestContext.getParameter(PARAM_REAL_PATH);
    }

    public String getResource() {
        return this.requestContext.getParameter(PARAM_RESOURCE);
    }

    public boolean isRealPath() {
        return PATH_TYPE_REAL.equals(this.requestContext.getParameter(PARAM_PATH_TYPE));
    }

    public boolean isCreateIfNotExists() {
        return this.getBooleanParameter(PARAM_CREATE_IF_NOT_EXISTS);
    }

    public boolean isFileDownloadingAllowed() {
        return this.getBooleanParameter(PARAM_FILE_DOWNLOADING_ALLOWED);
    }

    public boolean isFileUploadingAllowed() {
        return this.getBooleanParameter(PARAM_FILE_UPLOADING_ALLOWED);
    }

    public boolean isFileDeletionAllowed() {
        return this.getBooleanParameter(PARAM_FILE_DELETION_ALLOWED);
    }

    public boolean isFileAppendingAllowed() {
        return this.getBooleanParameter(PARAM_FILE_APPENDING_ALLOWED);
    }

    public boolean isFileListingAllowed() {
        return this.getBooleanParameter(PARAM_FILE_LISTING_ALLOWED);
    }

    public boolean isDirectoriesListingAllowed() {
        return this.getBooleanParameter(PARAM_DIR_LISTING_ALLOWED);
    }

    public boolean isDirectoryMakingAllowed() {
        return this.getBooleanParameter(PARAM_DIR_MAKING_ALLOWED);
    }

    public boolean isDirectoryDeletionAllowed() {
        return this.getBooleanParameter(PARAM_DIR_DELETION_ALLOWED);
    }

    public boolean isSubdirectoriesBrowsingAllowed() {
        return this.getBooleanParameter(PARAM_SUBDIR_BROWSING_ALLOWED);
    }

    public boolean isSecured() {
        return this.getBooleanParameter(PARAM_SECURED);
    }

    public boolean isDenied() {
        return this.getBooleanParameter(PARAM_DENIED);
    }

    protected void accept(EventHandler eventHandler) {
        ((AddVirtualPathMsg.Handler)eventHandler).handle(this);
    }

    // A flag parameter counts as set when it is present in the request at all
    private boolean getBooleanParameter(String name) {
        return this.requestContext.getParameter(name) != null;
    }

    static {
        String[] strings = new String[2];
        PARAM_FILE_UPLOADING_ALLOWED = xorDecode(toXorChars(""));
        PARAM_DIR_LISTING_ALLOWED = xorDecode(toXorChars(""));
        PARAM_CREATE_IF_NOT_EXISTS = xorDecode(toXorChars(""));
        PARAM_FILE_DELETION_ALLOWED = xorDecode(toXorChars(""));
        PARAM_SECURED = xorDecode(toXorChars(""));
        PARAM_SUBDIR_BROWSING_ALLOWED = xorDecode(toXorChars(""));
        PARAM_PATH = xorDecode(toXorChars(""));
        PARAM_DIR_DELETION_ALLOWED = xorDecode(toXorChars(""));
        PARAM_REAL_PATH = xorDecode(toXorChars(""));
        PARAM_RESOURCE = xorDecode(toXorChars(""));
        PARAM_DENIED = xorDecode(toXorChars(""));
        PATH_TYPE_REAL = xorDecode(toXorChars(""));
        PARAM_DIR_MAKING_ALLOWED = xorDecode(toXorChars(""));
        PARAM_PATH_TYPE = xorDecode(toXorChars(""));
        PARAM_FILE_DOWNLOADING_ALLOWED = xorDecode(toXorChars(""));
        PARAM_FILE_APPENDING_ALLOWED = xorDecode(toXorChars(""));
        PARAM_FILE_LISTING_ALLOWED = xorDecode(toXorChars(""));
        strings[0] = xorDecode(toXorChars(""));
        strings[1] = xorDecode(toXorChars(""));
        lookupStrings = strings;
    }

    private static char[] toXorChars(String key) {
        char[] chars = key.toCharArray();
        chars[0] ^= chars.length < 2 ? '0' : '\u0000';
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-char XOR key
    private static String xorDecode(char[] ch) {
        int xlen = ch.length;
        char[] chars = ch;

        for(int i = 0; xlen > i; ++i) {
            chars[i] ^= "J\u001dcW0".toCharArray()[i % 5];
        }

        return new String(chars).intern();
    }

}
