/*
 * Handles multipart file uploads into the session's virtual file system, after binding itself to a
 * session for a lazily resolved message class. Each multipart field is copied by a transfer
 * strategy while an UploadListener writes progress to the client. A progress token reached through
 * the request context is the shared state: it blocks a second concurrent upload, lets a cancel
 * message stop the field loop, and on finish either leads to the partial file being deleted or is
 * marked complete. Failures become error keys on the response result, whose error flag picks the
 * view.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.CompressedStreamTransfer;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.ConnectHandler;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.storage.http.messages.UploadMsg;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;
import com.elrorio.inet.TransferStrategy;
import com.elrorio.inet.vfs.UploadPermissionCheck;
import com.elrorio.inet.vfs.UploadAudit;
import com.elrorio.inet.vfs.TransferLengthEvent;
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

    static Class uploadMsgClass;
           private static final String[] STRINGS = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};
       	private static final String ERROR_PERMISSION_DENIED = decode(toChars(""));
	private static final String ERROR_EMPTY_FILENAME = decode(toChars(""));
	private static final String MODE_PARAM = decode(toChars(""));	
	private static final String ASCII_MODE_VALUE = decode(toChars(""));	
    private static final String ERROR_IO = decode(toChars(""));	
	private static final String ERROR_UPLOAD_IN_PROGRESS = decode(toChars(""));

    public void handle(RequestEvent event) {
		Session session = event.getSession();
		// Resolves the message class once and caches it, then both stores it as a session option
		// and binds this handler to it.
		session.setOption(STRINGS[3], uploadMsgClass == null ? (uploadMsgClass = classForName(STRINGS[4])) : uploadMsgClass);
		session.bind(uploadMsgClass == null ? (uploadMsgClass = classForName(STRINGS[4])) : uploadMsgClass, this);
	}
    
    /**
     * Uploads file to the server.
     */
    public void handle(UploadMsg msg) {
        Session session = msg.getSession();
        HttpServletRequest request = msg.getRequest();
        RequestContext requestContext = msg.getRequestContext();
        ResponseContext  responseContext = msg.getResponseContext();
		
		// A request that is not multipart uploads nothing, but a view is still rendered from the
		// message's result.
		if (request instanceof MultipartHttpServletRequest) {
            MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;

            // Cancellation is checked only before each field, so it stops later files but does not
            // break out of a copy already running inside upload.
            for (Iterator i = multipartRequest.getFieldNames(); i.hasNext() && !isUploadCanceled(requestContext);) {
            	MultipartFile multipartFile = multipartRequest.getFile((String) i.next());
                upload(session, multipartFile, requestContext, responseContext);
            }    
        }

        ResponseResult result = msg.getResult();
		// The result's error flag selects between the two JSTL views, and the result object is
		// added so the view can read it.
		View view = new JstlView(result.isError() ? STRINGS[0] : STRINGS[1]);
		view.addObject(result);
		view.render(msg.getRequest(), msg.getResponse());
		msg.setHandled();   
    }
	
    /**
     * Uploads file from multipart data input to the server.
     * 
     * @param 	session valid session
     * @param	multipartFile upload file.
     * @param 	requestContext request context
     * @param 	responseContext response context 
     */
	private void upload(Session session, MultipartFile multipartFile, RequestContext requestContext, ResponseContext responseContext) {
		ResponseResult result = responseContext.getResult();
		
		// A null file or an invalid name returns before the try block, so setUploadComplete is
		// never reached and no token is touched.
		if (!isValid(multipartFile)) {
			result.setErrorKey(ERROR_EMPTY_FILENAME);
			return;		
		}
				
		// Returning here also skips the finally block, which leaves the token of the upload
		// already in progress as it is.
		if (isUploadInProgress(requestContext)) {
			result.setErrorKey(ERROR_UPLOAD_IN_PROGRESS);
			return;
		}
		
		FileEntry file = null;
		InputStream in = null;

		try {
		    // If resolution throws, file stays null and that null is what the finally block passes
		    // to setUploadComplete.
		    file = getVFS(session).resolve(multipartFile.getName());
			// Both checks run before any stream or token exists. A PermissionException maps to the
			// permission-denied key, and any other exception maps to the I/O key.
			checkOperationPermission(session, file);
			checkSecurity(file, requestContext.getRequest());
					
			// The mode parameter is compared case-insensitively with a fixed value to choose
			// ConnectHandler over CompressedStreamTransfer.
			TransferStrategy copier = isAsciiMode(requestContext) ? (TransferStrategy) new ConnectHandler() : 
													  	   			(TransferStrategy) new CompressedStreamTransfer();
			in = multipartFile.getInputStream();
			// Writing starts at offset 0, so the upload is written from the beginning of the file.
			OutputStream out = file.getOutputStream(0L);
			
			// The token is created before the listener because the listener's constructor marks it
			// as copying. isUploadInProgress and setUploadComplete later find it through the same
			// request context.
			UploadProgressToken token = UploadProgressToken.newInstance(requestContext, in, multipartFile.getSize());			
			UploadListener listener = new UploadListener(session, requestContext, responseContext,
													     getAccount(session), file, token);
			
			// The audit is run after all checks pass and before any bytes are copied.
			new UploadAudit(session, getAccount(session), file).run();			
			copier.transfer(in, out, listener);						
			// Success is reported as listener.getError() == null, so an error that the strategy
			// passed to transferCompleted is recorded here as a failed transfer.
			new TransferLengthEvent(session, getAccount(session), file, listener.getTotalBytes(),listener.getError() == null).fire();
		}
		catch (PermissionException e) {
			result.setErrorKey(ERROR_PERMISSION_DENIED);
		}
		catch (Exception e) {
			result.setErrorKey(ERROR_IO);
		}
		finally {	
			// Runs after success or any caught failure: the token is settled first, then the input
			// stream is closed through IOTools.
			setUploadComplete(requestContext, file);		
			IOTools.close(in);        
		}
	}
	
	private void checkOperationPermission(Session session, FileEntry file) throws PermissionException {
		new UploadPermissionCheck(session, getAccount(session), file).check();
	}

	private boolean isValid(MultipartFile multipartFile) {
		// A part counts as valid only if it is non-null and its name passes
		// StringTools.isValidString.
		return multipartFile != null && StringTools.isValidString(multipartFile.getName());
	}
	
	private boolean isAsciiMode(RequestContext requestContext) {
		return ASCII_MODE_VALUE.equalsIgnoreCase(requestContext.getParameter(MODE_PARAM));
	}
	
	private boolean isUploadInProgress(RequestContext requestContext) {
		UploadProgressToken token = UploadProgressToken.getToken(requestContext);
		return token != null && token.isCopying();
	}
	
	private boolean isUploadCanceled(RequestContext requestContext) {
		UploadProgressToken token = UploadProgressToken.getToken(requestContext);
		return token != null && token.isCanceled();
	}
	
	private void setUploadComplete(RequestContext requestContext, FileEntry file) {
		UploadProgressToken token = UploadProgressToken.getToken(requestContext);
		
		// Nothing needs settling when the request context holds no token.
		if (token == null) {
			return;
		}
		
		// A canceled upload deletes the written file and returns without setComplete, so the token
		// stays canceled. A delete failure is logged with its message and not rethrown.
		if (token.isCanceled()) {
			try {
				file.delete(true);
				return;
			}
			catch (Exception e) {
				Logger.getAnonymousLogger().warning(STRINGS[2] + e.getMessage());
				return;
			}						
		}
		
		token.setComplete();
	}

    /**
     * Converts ClassNotFoundException into an unchecked NoClassDefFoundError and keeps the
     * original as its cause.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Restores an encoded string constant.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5d;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key that cycles on the index modulo five, then interns the
     * resulting string.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
