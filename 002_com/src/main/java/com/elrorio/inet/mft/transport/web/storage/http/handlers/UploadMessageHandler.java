/*
 * Receives a multipart upload request, writes each file part into the session's virtual file
 * system, and renders a success or error JSTL view. Each part is checked for a valid name and for
 * an upload that is still copying. Next come the operation permission and security checks, the
 * choice of a plain or buffered copier by a request parameter, and creation of a progress token
 * and UploadListener. A start operation is then dispatched, the data is copied, and an offset
 * event reports the byte count and success. The token stored in the request context links this
 * handler with the listener and the cancel handler. A finally step either deletes the file after a
 * cancel or marks the token complete.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.BufferedStreamTransfer;
import com.elrorio.inet.MessageEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.StreamTransfer;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.storage.http.messages.UploadMsg;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;
import com.elrorio.inet.transfer.StreamCopier;
import com.elrorio.inet.vfs.OperationPermissionCheck;
import com.elrorio.inet.vfs.UploadStartOp;
import com.elrorio.inet.vfs.OffsetEvent;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.PermissionException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class UploadMessageHandler extends AbstractMessageHandler implements UploadMsg.Handler {

    private static final String MODE_PARAM = xorDecode(toXorChars(""));  
    private static final String ASCII_MODE_VALUE = xorDecode(toXorChars(""));
    
    private static final String ERROR_EMPTY_FILENAME = xorDecode(toXorChars(""));
    private static final String ERROR_PERMISSION_DENIED = xorDecode(toXorChars(""));
    private static final String ERROR_IO = xorDecode(toXorChars(""));
    private static final String ERROR_UPLOAD_IN_PROGRESS = xorDecode(toXorChars(""));

    /**
     * Holds the message class, filled on the first bind and reused after that.
     */
    static Class uploadMsgClass;


    private static final String[] strings = {
    		xorDecode(toXorChars("")),
    		xorDecode(toXorChars("")),
    		xorDecode(toXorChars("")),
    		xorDecode(toXorChars("")),
    		xorDecode(toXorChars("")),
    };

    public void handle(MessageEvent event) {
        Session channel = event.getSession();
        channel.setOption(strings[0], (null == uploadMsgClass) ? (uploadMsgClass = classForName(strings[1])) : uploadMsgClass);
        channel.bind((null == uploadMsgClass) ? (uploadMsgClass = classForName(strings[1])) : uploadMsgClass, this);
    }

    public void handle(UploadMsg message) {
        Session channel = message.getSession();

        HttpServletRequest request = message.getRequest();
        RequestContext requestContext = message.getRequestContext();
        ResponseContext responseContext = message.getResponseContext();
        
        if (request instanceof MultipartHttpServletRequest) {
            MultipartHttpServletRequest multiPartRequest = (MultipartHttpServletRequest)request;

            Iterator names = multiPartRequest.getFieldNames();
            // The cancel check runs before each part, so a cancel stops the parts that have not
            // started yet.
            while (names.hasNext() && !isUploadCanceled(requestContext)) {
                String name = (String)names.next();
                MultipartFile multipartFile = multiPartRequest.getFile(name);
                upload(channel, multipartFile, requestContext, responseContext);
            }
        }

        ResponseResult result = message.getResult();

        // A request that is not multipart processes no parts and goes straight to rendering the
        // view chosen by the message's result.
        View view = new JstlView(result.isError() ? strings[2] : strings[3]);
        view.addObject(result);
        view.render(message.getRequest(), message.getResponse());

        message.setHandled();
    }

    private void upload(Session channel, MultipartFile multiPartFile, RequestContext requestContext, ResponseContext responseContext) {
        ResponseResult result = responseContext.getResult();
        // A null part or one with an invalid name records an error key, and the loop moves on to
        // the next field.
        if (!isValid(multiPartFile)) {
            result.setErrorKey(ERROR_EMPTY_FILENAME);
            return;
        }

        // Returning here skips the finally block, so an existing token keeps its state.
        if (isUploadInProgress(requestContext)) {
            result.setErrorKey(ERROR_UPLOAD_IN_PROGRESS);
            return;
        }

        // Stays null if the lookup throws, and setUploadComplete still receives it in that case.
        FileEntry file = null;

        StreamCopier copier;
        OutputStream out;
        InputStream in = null;
        try {
            file = getVFS(channel).getFile(multiPartFile.getName());
            checkOperationPermission(channel, file);
            checkSecurity(file, requestContext.getRequest());
            // Ascii mode selects StreamTransfer; every other mode selects BufferedStreamTransfer.
            copier = isAsciiMode(requestContext) ? new StreamTransfer() : new BufferedStreamTransfer();

            in = multiPartFile.getInputStream();
            // Offset 0 means writing starts at the beginning of the file.
            out = file.getOutputStream(0L);

            UploadProgressToken token = UploadProgressToken.newInstance(requestContext, in, multiPartFile.getSize());
            // Creating the listener marks the token as copying, and this happens before the start
            // operation and the copy.
            UploadListener listener = new UploadListener(channel, requestContext, responseContext, getAccount(channel), file, token);
            new UploadStartOp(channel, getAccount(channel), file).dispatch();

            copier.copy(in, out, listener);

            // The event carries the byte count from the token and true only when the listener
            // recorded no error.
            new OffsetEvent(channel, getAccount(channel), file, listener.getTotalBytes(), (null == listener.getError())).dispatch();
        } catch (PermissionException e) {
            result.setErrorKey(ERROR_PERMISSION_DENIED);
        } catch (Exception e) {
            // Any exception other than PermissionException maps to the I/O error key.
            result.setErrorKey(ERROR_IO);
        } finally {
            // Runs on every path once the try block is entered, but closes only the input stream.
            setUploadComplete(requestContext, file);
            IOTools.close(in);
        }
    }

    private void checkOperationPermission(Session channel, FileEntry file) throws PermissionException {
        OperationPermissionCheck check = new OperationPermissionCheck(channel, getAccount(channel), file);
        check.check();
    }

    private boolean isValid(MultipartFile file) {
        // A null part counts as invalid without getName being called.
        return (null == file) ? false : StringTools.isValidString(file.getName());
    }

    private boolean isAsciiMode(RequestContext context) {
        // Calling equalsIgnoreCase on the constant makes a missing parameter give false, so that
        // case falls back to buffered mode.
        return ASCII_MODE_VALUE.equalsIgnoreCase(context.getParameter(MODE_PARAM));
    }

    private boolean isUploadInProgress(RequestContext requestContext) {
        UploadProgressToken token = UploadProgressToken.getToken(requestContext);
        return (null != token) && token.isCopying();
    }

    private boolean isUploadCanceled(RequestContext requestContext) {
        UploadProgressToken token = UploadProgressToken.getToken(requestContext);
        return null != token && token.isCanceled();
    }

    private void setUploadComplete(RequestContext requestContext, FileEntry file) {
        UploadProgressToken token = UploadProgressToken.getToken(requestContext);
        if (token == null) {
            return;
        }
        // After a cancel, the partly written file is deleted instead of the token being marked
        // complete. A null file makes the delete throw, and the catch below logs it.
        if (token.isCanceled()) {
            try {
                file.delete(true);
            } catch (Exception e) {
                // Delete failures are only logged, so the finally block does not throw from here.
                Logger.getAnonymousLogger().warning(strings[4] + e.getMessage());
            }
        } else {
            token.setComplete();
        }
    }

    static final Class classForName(String className) {
        Class clazz;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked lookup failure into an Error and keeps the original exception as
            // its cause.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
        return clazz;
    }

	private static char[] toXorChars(String str) {
		final char[] c = str.toCharArray();
		// A one-character input gets an extra XOR with 10 before the five-position key pass.
		if (1 == c.length) { c[0] ^= 10; }
		return c;
	}

	// Decodes an obfuscated string constant with a repeating XOR key.
	private static String xorDecode(char[] c) {
		// The key cycles every five positions, and the result is interned.
		for (int i = 0,l=c.length; l>i; ++i) {
			switch(i%5) {
			case 0:c[i]^=67;break;
			case 1:c[i]^=39;break;
			case 2:c[i]^=75;break;
			case 3:c[i]^=47;break;
			default:c[i]^=10;break;
			}	
		}
		return new String(c).intern();
	}
   

}
