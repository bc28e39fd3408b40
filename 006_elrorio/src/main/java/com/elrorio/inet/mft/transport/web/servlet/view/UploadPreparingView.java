/*
 * Reports upload state to the page as a single JavaScript call, chosen by the UploadProgressToken
 * found through the request's RequestContext. An upload still in progress gets localized progress,
 * speed and time text. A copying or finished upload gets a completion call. A missing token, or
 * any other state, gets an error call with a localized message.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.common.JavaScriptWriter;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;

import java.math.BigDecimal;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class UploadPreparingView extends JavaScriptView {

  private static final String[] scriptKeys = {
    decryptString(toXorChars("")),
    decryptString(toXorChars("")),
    decryptString(toXorChars("")),
    decryptString(toXorChars("")),
    decryptString(toXorChars("")),
    decryptString(toXorChars("")),
    decryptString(toXorChars(""))
  };

  /**
   * Uploading is checked first, so a token that is uploading always reports progress even if
   * another flag is also set.
   */
  protected void prepareWriter(Map model, HttpServletRequest req, JavaScriptWriter writer) {
    RequestContext ctx = createRequestContext(req);
    UploadProgressToken token = UploadProgressToken.getToken(ctx);
    if (token != null) {
      if (token.isUploading()) {
        onProgress(writer, ctx, token);
        return;
      }

      if (token.isCopying() || token.isComplete()) {
        onComplete(writer);
        return;
      }

      onError(ctx, writer);
      return;
    }
    onError(ctx, writer);
  }

  private void onProgress(JavaScriptWriter writer, RequestContext ctx, UploadProgressToken token) {
    // Fraction becomes a whole percent, truncated: 0.4259 gives 42.59, then 42.
    int progressValue = new BigDecimal(token.getUploadProgress() * 100.0).intValue();
    // The speed value is divided by 1024 before formatting.
    String speed = ctx.getMessage(scriptKeys[4], new Double(token.getSpeed() / 1024L));
    String remainingTime = ctx.getMessage(scriptKeys[3], new Object[]{token.getElapsedTimeString(), token.getRemainingTimeString()});
    // The bytes done, the bytes total, the raw fraction and the speed text fill one message.
    String downloaded = ctx.getMessage(scriptKeys[1], new Object[]{
      new Long(token.getBytesUploaded()),
      new Long(token.getBytesTotal()),
      new Double(token.getUploadProgress()),
      speed
    });
    // Arguments are passed in order: the percent, the byte text, then the time text.
    writer.writeFunction(scriptKeys[2], new Object[]{new Integer(progressValue), downloaded, remainingTime});
  }

  private void onComplete(JavaScriptWriter writer) {
    writer.writeFunction(scriptKeys[0]);
  }

  private void onError(RequestContext ctx, JavaScriptWriter writer) {
    writer.writeFunction(scriptKeys[5], ctx.getMessage(scriptKeys[6]));
  }

  private static char[] toXorChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x5d;
    }
    return chars;
  }

  private static String decryptString(char[] encrypted) {
    int n = encrypted.length;
    for (int i = 0; i < n; i++) {
      encrypted[i] ^= decryptionKey(i);
    }
    return new String(encrypted).intern();
  }

  private static int decryptionKey(int index) {
    switch (index % 5) {
      case 0: return 0x0c;
      case 1: return 0x35;
      case 2: return 0x77;
      case 3: return 0x10;
      default: return 0x5d;
    }
  }

}
