/*
 * Wraps one request to add a virtual path to a user account, reading each setting from the request
 * parameters when it is asked for. String accessors return the raw parameter, getActualPaths
 * splits a delimited list, and each permission flag is true only when its parameter is present.
 * The accept step casts the given handler to the nested Handler and passes itself to it, so
 * whatever is dispatched here must implement that interface. All parameter names are built once at
 * class load by the two private decoding helpers.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;

import com.elrorio.util.event.EventHandler;

/*
* AddVirtualPathMsg
*/
public class AddVirtualPathMsg extends AccountMsg
{
    //----------------------------------------------------------------------------------------------------------------
    // Fields: public scope

    public static final String PARAM_PATH = decodeToString(decodeToChars(""));
    /**
     * Each public key below is read straight from the request by the matching accessor, and
     * handlers can use the same constants to name parameters.
     */
    public static final String PARAM_REAL_PATH = decodeToString(decodeToChars(""));
    public static final String PARAM_RESOURCE = decodeToString(decodeToChars(""));
    public static final String PARAM_PATH_TYPE = decodeToString(decodeToChars(""));
    /**
     * Unlike the other constants this is a parameter value, not a key: isRealPath compares the
     * path-type parameter against it.
     */
    public static final String PATH_TYPE_REAL = decodeToString(decodeToChars(""));
    public static final String PARAM_FILE_DOWNLOADING_ALLOWED = decodeToString(decodeToChars(""));
    public static final String PARAM_FILE_UPLOADING_ALLOWED = decodeToString(decodeToChars(""));
    public static final String PARAM_FILE_DELETION_ALLOWED = decodeToString(decodeToChars(""));
    public static final String PARAM_FILE_APPENDING_ALLOWED = decodeToString(decodeToChars(""));
    public static final String PARAM_FILE_LISTING_ALLOWED = decodeToString(decodeToChars(""));
    public static final String PARAM_DIR_MAKING_ALLOWED = decodeToString(decodeToChars(""));
    public static final String PARAM_DIR_DELETION_ALLOWED = decodeToString(decodeToChars(""));
    public static final String PARAM_DIR_LISTING_ALLOWED = decodeToString(decodeToChars(""));
    public static final String PARAM_SUBDIR_BROWSING_ALLOWED = decodeToString(decodeToChars(""));
    public static final String PARAM_SECURED = decodeToString(decodeToChars(""));

    public static final String PARAM_DENIED = decodeToString(decodeToChars(""));

    public static final String PARAM_CREATE_IF_NOT_EXISTS = decodeToString(decodeToChars(""));

    // all the looked-up string values in this class
    private static final String[] lookupStrings = new String[]
            {
                    decodeToString(decodeToChars("")),
                    decodeToString(decodeToChars(""))
            };

    // index into lookupStrings array
    private static final int NAME = 0;
    /**
     * Indexes must stay in step with the order of the lookupStrings initializer above.
     */
    private static final int PARAM_ACTUAL_PATHS = 1;

    //----------------------------------------------------------------------------------------------------------------
    // Constructors: public scope

    public AddVirtualPathMsg(RequestContext requestContext, ResponseContext responseContext)
    {
        super(requestContext, responseContext);
    }

    //----------------------------------------------------------------------------------------------------------------
    // Methods: public scope

    public String getName()
    {
        return lookupStrings[NAME];
    }

    public String[] getActualPaths()
    {
        // The list arrives as one parameter and is split with the pattern that EditUserMsg also
        // uses, so both messages accept the same delimiter.
        String str = requestContext.getParameter(lookupStrings[PARAM_ACTUAL_PATHS]);
        // Returns null when the parameter is missing, unlike EditUserMsg.getPaths which returns an
        // empty array; Pattern.split also drops trailing empty entries, so "a,b," would give two
        // items if the delimiter were a comma.
        return str != null ? EditUserMsg.DELIM_PATTERN.split(str) : null;
    }

    public String getPath()
    {
        return requestContext.getParameter(PARAM_PATH);
    }

    public String getRealPath()
    {
        return requestContext.getParameter(PARAM_REAL_PATH);
    }

    public String getResource()
    {
        return requestContext.getParameter(PARAM_RESOURCE);
    }

    public boolean isRealPath()
    {
        // Calling equals on the constant keeps a missing path-type parameter from throwing; it
        // simply gives false.
        return PATH_TYPE_REAL.equals(requestContext.getParameter(PARAM_PATH_TYPE));
    }

    public boolean isCreateIfNotExists()
    {
        // Every flag accessor from here down goes through getBooleanParameter, so it reports
        // presence, not value.
        return getBooleanParameter(PARAM_CREATE_IF_NOT_EXISTS);
    }

    public boolean isFileDownloadingAllowed()
    {
        return getBooleanParameter(PARAM_FILE_DOWNLOADING_ALLOWED);
    }

    public boolean isFileUploadingAllowed()
    {
        return getBooleanParameter(PARAM_FILE_UPLOADING_ALLOWED);
    }

    public boolean isFileDeletionAllowed()
    {
        return getBooleanParameter(PARAM_FILE_DELETION_ALLOWED);
    }

    public boolean isFileAppendingAllowed()
    {
        return getBooleanParameter(PARAM_FILE_APPENDING_ALLOWED);
    }

    public boolean isFileListingAllowed()
    {
        return getBooleanParameter(PARAM_FILE_LISTING_ALLOWED);
    }

    public boolean isDirectoriesListingAllowed()
    {
        return getBooleanParameter(PARAM_DIR_LISTING_ALLOWED);
    }

    public boolean isDirectoryMakingAllowed()
    {
        return getBooleanParameter(PARAM_DIR_MAKING_ALLOWED);
    }

    public boolean isDirectoryDeletionAllowed()
    {
        return getBooleanParameter(PARAM_DIR_DELETION_ALLOWED);
    }

    public boolean isSubdirectoriesBrowsingAllowed()
    {
        return getBooleanParameter(PARAM_SUBDIR_BROWSING_ALLOWED);
    }

    public boolean isSecured()
    {
        return getBooleanParameter(PARAM_SECURED);
    }

    public boolean isDenied()
    {
        return getBooleanParameter(PARAM_DENIED);
    }

    //----------------------------------------------------------------------------------------------------------------
    // Methods: AccountMsg

    protected void accept(EventHandler eventHandler)
    {
        ((Handler)eventHandler).handle(this);
    }

    //----------------------------------------------------------------------------------------------------------------
    // Methods: private scope

    // a flag parameter counts as set when it is present at all
    private boolean getBooleanParameter(String key)
    {
        // Any value counts as true, even an empty one or "false"; only an absent parameter gives
        // false.
        return requestContext.getParameter(key) != null;
    }

    //----------------------------------------------------------------------------------------------------------------
    // Inner classes: static nested (internal)

    /**
     * Handler event handler
     */
    public static interface Handler
    {
        /**
         * This interface does not extend EventHandler, so accept relies on the runtime object
         * implementing both or the cast throws ClassCastException.
         */
        void handle(AddVirtualPathMsg addVirtualPathMsg);
    }

    // decoding of the encoded string constants
    private static char[] decodeToChars(String s)
    {
        // toCharArray returns a new array, so the in-place XOR in decodeToString never alters the
        // source literal.
        char[] chars = s.toCharArray();

        if(chars.length == 1)
        {
            // A one-character input gets this extra XOR before the keyed pass.
            chars[0] ^= 123;
        }

        return chars;
    }

    private static String decodeToString(char[] chars)
    {
        final char[] keyChars = new char[]{41, 30, 27, 8, 123};
        for(int i = 0, length = chars.length; i < length; i++)
        {
            // Each character is XORed with the key entry at its index modulo 5, so the key repeats
            // every five characters.
            chars[i] ^= keyChars[i % 5];
        }

        // Interning lets equal decoded constants share one instance.
        return new String(chars).intern();
    }

}
