/*
 * Reads the fields of an add-user web form from request parameters and converts them to typed
 * values. Flags are true whenever their parameter is present. Quota sizes arrive in megabytes and
 * are returned in bytes, and reset periods arrive in days and are returned in milliseconds.
 * Numeric fields that are missing or not integers come back as -1 scaled by the same factor, so
 * callers see a negative value. accept dispatches the message to a handler that implements the
 * nested Handler.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class AddUserMsg extends AccountMsg {

  /**
   * 1024 times 1024, the number of bytes in one mebibyte.
   */
  private static final int BYTES_PER_MB = 1048576;

  public interface Handler extends EventHandler {
    void handle(AddUserMsg msg);
  }
  private static final String typeName                      ;
  public static final String PARAM_ASSIGN_TO_GROUP           ;
  public static final String PARAM_GROUP                     ;
  public static final String PARAM_EXPIRES_ON_DATE           ;
  public static final String PARAM_EXPIRATION_DATE           ;
  public static final String PARAM_ENABLED                   ;
  public static final String PARAM_SECURED                   ;
  public static final String PARAM_ALLOW_PASSWORD_CHANGE     ;
  public static final String PARAM_ENABLED_EMAIL_FILE_TRANSFER;
  public static final String PARAM_PATH                      ;
  public static final String PARAM_UPLOADS_QUOTA             ;
  public static final String PARAM_UPLOADS_QUOTA_PERIOD      ;
  public static final String PARAM_UPLOADS_QUOTA_ENABLED     ;
  public static final String PARAM_DOWNLOADS_QUOTA           ;
  public static final String PARAM_DOWNLOADS_QUOTA_PERIOD    ;
  public static final String PARAM_DOWNLOADS_QUOTA_ENABLED   ;
  public static final String PARAM_TRANSFERS_QUOTA           ;
  public static final String PARAM_TRANSFERS_QUOTA_PERIOD    ;
  public static final String PARAM_TRANSFERS_QUOTA_ENABLED   ;
  public static final String PARAM_PASSWORD_CONFIRM          ;
  static
  {
    typeName = decodeToString(decodeToChars(""));
    PARAM_ALLOW_PASSWORD_CHANGE = decodeToString(decodeToChars(""));
    PARAM_SECURED = decodeToString(decodeToChars(""));
    PARAM_DOWNLOADS_QUOTA_ENABLED = decodeToString(decodeToChars(""));
    PARAM_UPLOADS_QUOTA_ENABLED = decodeToString(decodeToChars(""));
    PARAM_ENABLED = decodeToString(decodeToChars(""));
    PARAM_ASSIGN_TO_GROUP = decodeToString(decodeToChars(""));
    PARAM_PASSWORD_CONFIRM = decodeToString(decodeToChars(""));
    PARAM_GROUP = decodeToString(decodeToChars(""));
    PARAM_DOWNLOADS_QUOTA_PERIOD = decodeToString(decodeToChars(""));
    PARAM_UPLOADS_QUOTA = decodeToString(decodeToChars(""));
    PARAM_EXPIRATION_DATE = decodeToString(decodeToChars(""));
    PARAM_DOWNLOADS_QUOTA = decodeToString(decodeToChars(""));
    PARAM_TRANSFERS_QUOTA_PERIOD = decodeToString(decodeToChars(""));
    PARAM_ENABLED_EMAIL_FILE_TRANSFER = decodeToString(decodeToChars(""));
    PARAM_EXPIRES_ON_DATE = decodeToString(decodeToChars(""));
    PARAM_PATH = decodeToString(decodeToChars(""));
    PARAM_UPLOADS_QUOTA_PERIOD = decodeToString(decodeToChars(""));
    PARAM_TRANSFERS_QUOTA = decodeToString(decodeToChars(""));
    PARAM_TRANSFERS_QUOTA_ENABLED = decodeToString(decodeToChars(""));
  }

  public AddUserMsg(RequestContext request, ResponseContext context) {
    super(request, context);
  }

  /**
   * Returns the type name fixed in the static block, which is the same for every instance.
   */
  public String getName() {
    return typeName;
  }

  public boolean isAssignToGroup() {
    return getBooleanParameter(PARAM_ASSIGN_TO_GROUP);
  }

  public String getGroupName() {
    return requestContext.getParameter(PARAM_GROUP);
  }

  public boolean isExpiresOnDate() {
    return getBooleanParameter(PARAM_EXPIRES_ON_DATE);
  }

  /**
   * DateFormat.parse throws ParseException when the start of the text cannot be parsed into a
   * date.
   */
  public Date getExpirationDate(DateFormat df) throws ParseException {
    return df.parse(requestContext.getParameter(PARAM_EXPIRATION_DATE));
  }

  public boolean isEnabled() {
    return getBooleanParameter(PARAM_ENABLED);
  }

  public boolean isSecured() {
    return getBooleanParameter(PARAM_SECURED);
  }

  public boolean isAllowedPasswordChange() {
    return getBooleanParameter(PARAM_ALLOW_PASSWORD_CHANGE);
  }

  public boolean isEnabledEmailFileTransfer() {
    return getBooleanParameter(PARAM_ENABLED_EMAIL_FILE_TRANSFER);
  }

  public String getRootPath() {
    return requestContext.getParameter(PARAM_PATH);
  }

  public boolean isUploadsQuotaEnabled() {
    return getBooleanParameter(PARAM_UPLOADS_QUOTA_ENABLED);
  }

  public long getMaxUploadsBytes() {
    return getBytesParameter(PARAM_UPLOADS_QUOTA);
  }

  public long getUploadsResetPeriod() {
    return getPeriodParameter(PARAM_UPLOADS_QUOTA_PERIOD);
  }

  public boolean isDownloadsQuotaEnabled() {
    return getBooleanParameter(PARAM_DOWNLOADS_QUOTA_ENABLED);
  }

  public long getMaxDownloadsBytes() {
    return getBytesParameter(PARAM_DOWNLOADS_QUOTA);
  }

  public long getDownloadsResetPeriod() {
    return getPeriodParameter(PARAM_DOWNLOADS_QUOTA_PERIOD);
  }

  public boolean isTransfersQuotaEnabled() {
    return getBooleanParameter(PARAM_TRANSFERS_QUOTA_ENABLED);
  }

  public long getMaxTransfersBytes() {
    return getBytesParameter(PARAM_TRANSFERS_QUOTA);
  }

  public long getTransfersResetPeriod() {
    return getPeriodParameter(PARAM_TRANSFERS_QUOTA_PERIOD);
  }

  private long getBytesParameter(String param) {
    // Example: a value of 5 gives 5 * 1048576 = 5242880 bytes, and the -1 fallback gives -1048576.
    // This is plain long multiplication, so inputs above about 8.8 trillion megabytes wrap around.
    return getLongParameter(param) * BYTES_PER_MB;
  }

  // Days to milliseconds
  private long getPeriodParameter(String param) {
    // Example: 7 days gives 7 * 86400000 = 604800000 milliseconds, and the -1 fallback becomes
    // -86400000. Inputs above about 107 billion days overflow the long.
    return getLongParameter(param) * 86400000L;
  }

  private boolean getBooleanParameter(String param) {
    // Only presence is tested, as with an HTML checkbox: any value the request context returns,
    // even the text false, counts as true, and only an absent parameter gives false.
    return requestContext.getParameter(param) != null;
  }

  private long getLongParameter(String param) {
    try {
      // Long.parseLong throws NumberFormatException for null as well as for non-numeric text, so a
      // missing field and a malformed field both fall to -1. Surrounding spaces also make the
      // parse fail.
      return Long.parseLong(requestContext.getParameter(param));
    } catch (NumberFormatException e) {
      return -1L;
    }
  }

  /**
   * The cast requires the dispatcher to pass a Handler; any other EventHandler causes a
   * ClassCastException.
   */
  protected void accept(EventHandler eventHandler) {
    ((Handler)eventHandler).handle(this);
  }

  // Decoding helpers for the obfuscated string constants
  private static char[] decodeToChars(String strData) {
    char[] data = strData.toCharArray();
    if (data.length == 1)
      data[0] ^= 81;
    return data;
  }

  private static String decodeToString(char[] data) {
    for(int i=0; i<data.length;i++)
      data[i] = (char)((int)data[i] ^ ( (i%5)==0 ?
      46 : (i%5)==1 ?
      71 : (i%5)==2 ?
      20 : (i%5)==3 ?
      18 : 81));
    // Results are interned, so each key is the pooled String instance.
    return new String(data).intern();
  }
}
