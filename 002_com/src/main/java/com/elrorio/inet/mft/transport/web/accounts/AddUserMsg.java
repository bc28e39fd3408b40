/*
 * Request message for creating a user account. It turns form parameters into typed values: flags,
 * a group name, an expiration date, a root path, and upload, download and transfer quotas. A flag
 * is true whenever its parameter is present. Quota sizes are read in megabytes and returned in
 * bytes. Reset periods are read in days and returned in milliseconds. A number that is missing or
 * not numeric is read as -1 before scaling. accept hands the message to an AddUserMsg.Handler.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;

import com.elrorio.util.event.EventHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

//**********************************************************************************************************************
// AddUserMsg
//**********************************************************************************************************************

public class AddUserMsg extends AccountMsg
{
    //------------------------------------------------------------------------------------------------------------------
    // Constants
    //------------------------------------------------------------------------------------------------------------------

    /** Name of the password confirmation parameter. */
    public static final String PARAM_PASSWORD_CONFIRM = xorDecode(toXorChars(""));
    /**
     * Each name below is resolved once, when the class loads, by this class's xorDecode.
     */
    public static final String PARAM_ASSIGN_TO_GROUP = xorDecode(toXorChars(""));
    public static final String PARAM_GROUP = xorDecode(toXorChars(""));
    public static final String PARAM_EXPIRES_ON_DATE = xorDecode(toXorChars(""));
    public static final String PARAM_EXPIRATION_DATE = xorDecode(toXorChars(""));
    public static final String PARAM_ENABLED = xorDecode(toXorChars(""));
    public static final String PARAM_SECURED = xorDecode(toXorChars(""));
    public static final String PARAM_ALLOW_PASSWORD_CHANGE = xorDecode(toXorChars(""));
    public static final String PARAM_ENABLED_EMAIL_FILE_TRANSFER = xorDecode(toXorChars(""));
    public static final String PARAM_PATH = xorDecode(toXorChars(""));

    public static final String PARAM_UPLOADS_QUOTA = xorDecode(toXorChars(""));
    public static final String PARAM_UPLOADS_QUOTA_PERIOD = xorDecode(toXorChars(""));
    public static final String PARAM_UPLOADS_QUOTA_ENABLED = xorDecode(toXorChars(""));
    public static final String PARAM_DOWNLOADS_QUOTA = xorDecode(toXorChars(""));
    public static final String PARAM_DOWNLOADS_QUOTA_PERIOD = xorDecode(toXorChars(""));
    public static final String PARAM_DOWNLOADS_QUOTA_ENABLED = xorDecode(toXorChars(""));
    public static final String PARAM_TRANSFERS_QUOTA = xorDecode(toXorChars(""));
    public static final String PARAM_TRANSFERS_QUOTA_PERIOD = xorDecode(toXorChars(""));
    public static final String PARAM_TRANSFERS_QUOTA_ENABLED = xorDecode(toXorChars(""));

    private static final String defaultName = xorDecode(toXorChars(""));
    /**
     * One megabyte is 1024 * 1024 = 1,048,576 bytes, the factor used to scale quota sizes.
     */
    private static final int BYTES_PER_MB = 1024*1024;

    //------------------------------------------------------------------------------------------------------------------
    // Constructors
    //------------------------------------------------------------------------------------------------------------------

    public AddUserMsg(RequestContext requestContext, ResponseContext responseContext)
    {
        super(requestContext,responseContext);
    }

    //------------------------------------------------------------------------------------------------------------------
    // Properties
    //------------------------------------------------------------------------------------------------------------------

    public String getName()
    {
        // Every request gets the same fixed name; no parameter is read.
        return defaultName;
    }

    public boolean isAssignToGroup()
    {
        // Any value of the parameter counts as true, since only its presence is tested.
        return getBooleanParameter(PARAM_ASSIGN_TO_GROUP);
    }

    public String getGroupName()
    {
        return requestContext.getParameter(PARAM_GROUP);
    }

    public boolean isExpiresOnDate()
    {
        return getBooleanParameter(PARAM_EXPIRES_ON_DATE);
    }

    public Date getExpirationDate(DateFormat df) throws ParseException
    {
        // The given DateFormat decides which text is accepted. A value it cannot parse throws
        // ParseException.
        return df.parse(requestContext.getParameter(PARAM_EXPIRATION_DATE));
    }

    public boolean isEnabled()
    {
        return getBooleanParameter(PARAM_ENABLED);
    }

    public boolean isSecured()
    {
        return getBooleanParameter(PARAM_SECURED);
    }

    public boolean isAllowedPasswordChange()
    {
        return getBooleanParameter(PARAM_ALLOW_PASSWORD_CHANGE);
    }

    public boolean isEnabledEmailFileTransfer()
    {
        return getBooleanParameter(PARAM_ENABLED_EMAIL_FILE_TRANSFER);
    }

    public String getRootPath()
    {
        return requestContext.getParameter(PARAM_PATH);
    }

    public boolean isUploadsQuotaEnabled()
    {
        return getBooleanParameter(PARAM_UPLOADS_QUOTA_ENABLED);
    }

    public long getMaxUploadsBytes()
    {
        // Read in megabytes: an input of 5 gives 5 * 1,048,576 = 5,242,880 bytes.
        return getBytesParameter(PARAM_UPLOADS_QUOTA);
    }

    public long getUploadsResetPeriod()
    {
        // Read in days: an input of 2 gives 2 * 86,400,000 = 172,800,000 milliseconds.
        return getPeriodParameter(PARAM_UPLOADS_QUOTA_PERIOD);
    }

    public boolean isDownloadsQuotaEnabled()
    {
        return getBooleanParameter(PARAM_DOWNLOADS_QUOTA_ENABLED);
    }

    public long getMaxDownloadsBytes()
    {
        // Same megabyte scaling as the upload quota.
        return getBytesParameter(PARAM_DOWNLOADS_QUOTA);
    }

    public long getDownloadsResetPeriod()
    {
        // Same day-to-millisecond scaling as the upload period.
        return getPeriodParameter(PARAM_DOWNLOADS_QUOTA_PERIOD);
    }

    public boolean isTransfersQuotaEnabled()
    {
        return getBooleanParameter(PARAM_TRANSFERS_QUOTA_ENABLED);
    }

    public long getMaxTransfersBytes()
    {
        // Same megabyte scaling as the upload quota.
        return getBytesParameter(PARAM_TRANSFERS_QUOTA);
    }

    public long getTransfersResetPeriod()
    {
        // Same day-to-millisecond scaling as the upload period.
        return getPeriodParameter(PARAM_TRANSFERS_QUOTA_PERIOD);
    }

    //------------------------------------------------------------------------------------------------------------------
    // Utilities (Internal)
    //------------------------------------------------------------------------------------------------------------------

    private long getBytesParameter(String name)
    {
        // An unset quota reads as -1 and comes out as -1,048,576. Callers see a negative size, not
        // -1.
        return getLongParameter(name)*BYTES_PER_MB;
    }

    private long getPeriodParameter(String name)
    {
        // The product is a long because getLongParameter returns a long. An unset value comes out
        // as -86,400,000.
        return getLongParameter(name)*24*60*60*1000; // days to milliseconds
    }

    private boolean getBooleanParameter(String name) {
        // Only presence is checked; the parameter's value is never read.
        return requestContext.getParameter(name) != null;
    }

    private long getLongParameter(String name) {
        try {
            // Long.parseLong throws NumberFormatException for null, empty or non-numeric text, so
            // each of these cases returns -1.
            return Long.parseLong(requestContext.getParameter(name));
        } catch (NumberFormatException notSet) {
            return -1;
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    // Base Overridings
    //------------------------------------------------------------------------------------------------------------------

    protected void accept(EventHandler observer)
    {
        ((AddUserMsg.Handler)observer).handle(this);
    }
    /**
     * Converts the string to a char array. A one-character input is XORed with a fixed value
     * before xorDecode uses it.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 58;
        }
        return chars;
    }

    private static String xorDecode(char[] encoded) {
        String key = "MD\u0010u:";
        // Each char is XORed in place with the key char at index i modulo the key length. The
        // interned result lets equal names share one instance.
        for (int i = 0, length; i < (length = encoded.length); i++) {
            encoded[i] ^= key.charAt(i % key.length());
        }
        return new String(encoded).intern();
    }
}
//**********************************************************************************************************************
// Eof
//**********************************************************************************************************************
