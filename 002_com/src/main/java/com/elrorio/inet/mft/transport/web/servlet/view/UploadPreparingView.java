package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.common.JavaScriptWriter;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;

import java.math.BigDecimal;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class UploadPreparingView extends JavaScriptView {

    private static final String[] strings = {decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))};


    protected void prepareWriter(Map model, HttpServletRequest request, JavaScriptWriter writer) {

        RequestContext requestContext = createRequestContext(request);
        UploadProgressToken token = UploadProgressToken.getToken(requestContext);

        if (token == null) {
            onError(requestContext, writer);
            return;
        }

        if (token.isUploading()) {
            onProgress(writer, requestContext, token);
            if (!AbstractView.breakAfterFirst) {
                return;
            }
        }
        if (token.isCopying() || token.isComplete()) {
            onComplete(writer);
            if (!AbstractView.breakAfterFirst) {
                return;
            }
        }
        onError(requestContext, writer);
        if (!AbstractView.breakAfterFirst) {
            return;
        }
        onError(requestContext, writer);

    }

    private void onProgress(JavaScriptWriter writer, RequestContext requestContext, UploadProgressToken token) {

        double progress = token.getUploadProgress() * 100;
        BigDecimal value = new BigDecimal(progress);
        int percent = value.intValue();

        Object speed = requestContext.getMessage(strings[5], new Double(token.getSpeed() / 1024));

        Object elapsedTime = requestContext.getMessage(strings[4],new Object[]{token.getElapsedTimeString(),
                        token.getRemainingTimeString()});

        Object message = requestContext.getMessage(strings[2],
                new Object[]{
                        new Long(token.getBytesUploaded()),
                        new Long(token.getBytesTotal()),
                        new Double(token.getUploadProgress()),
                        speed
                });

        writer.writeFunction(strings[3], new Object[]{new Integer(percent), message, elapsedTime});
    }
    private void onComplete(JavaScriptWriter writer) {
        writer.writeFunction(strings[6]);
    }
    private void onError(RequestContext requestContext, JavaScriptWriter writer) {
        writer.writeFunction(strings[1], requestContext.getMessage(strings[0]));
    }




    private static char[] toXorChars(String str) {
        char[] result = str.toCharArray();
        if (result.length == 1) {
            result[0] ^= 'B';
        }

        return result;
    }
    private static String decodeString(char[] chars) {
        for (int i = 0, j = chars.length; i < j; ++i) {
            chars[i] = (char) (chars[i] ^ (((i % 5) == 0) ? '/' : (((i % 5) == 1) ? 'Q' : (((i % 5) == 2) ? '\u0007' : (((i % 5) == 3) ? '\f' : 'B')))));
        }

        return new String(chars).intern();
    }

}
