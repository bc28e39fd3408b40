/*
 * Streams one file from the user's virtual file system to the HTTP client as a download. The first
 * handle binds this handler to the download message class in the session. The second handle
 * validates the path and calls download. download resolves the entry, runs the checks, writes
 * headers and streams the content, then records audit and quota events. Errors are stored as keys
 * in the message's ResponseResult. If an error arises before any bytes are committed, handle
 * replaces the reply with a list view. downloadMsgClass is loaded once and cached.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.CompressedStreamTransfer;
import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.DownloadListener;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.DownloadMsg;
import com.elrorio.inet.TransferStrategy;
import com.elrorio.inet.vfs.DownloadPermissionCheck;
import com.elrorio.inet.vfs.QuotaEvent;
import com.elrorio.inet.vfs.DownloadAudit;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.PermissionException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DownloadMessageHandler extends AbstractMessageHandler implements DownloadMsg.Handler {
	
	/**
	 * Header names, content type and error keys, each built once at class load.
	 */
	private static final String CT_APPLICATION_OCTET_STREAM = xorDecode(xorChars(""));
	private static final String HEADER_CONTENT_DISPOSITION = xorDecode(xorChars(""));
	private static final String HEADER_USER_AGENT = xorDecode(xorChars(""));
	private static final String ERROR_EMPTY_FILENAME = xorDecode(xorChars(""));
	private static final String ERROR_ACCESS_DENIED = xorDecode(xorChars(""));
	private static final String ERROR_QUOTA_EXCEEDED = xorDecode(xorChars(""));
	private static final String ERROR_IO = xorDecode(xorChars(""));
	private static final String COMMAND_NAME = xorDecode(xorChars(""));
	private static final String BROWSER_IE = xorDecode(xorChars(""));
    
	/**
	 * Further keys and a class name, referred to only by index.
	 */
	private static final String[] encodedStrings = {xorDecode(xorChars("")),
            xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")),
            xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")) };

/**
 * Stores the message class under COMMAND_NAME and binds it to this instance, loading it on first
 * use into downloadMsgClass.
 */
public void handle(RequestEvent event) {
		Session session = event.getSession();
		session.setOption(COMMAND_NAME, ((downloadMsgClass == null) ? (downloadMsgClass = classForName(encodedStrings[0])) : downloadMsgClass));
		session.bind(
				((downloadMsgClass == null) ? (downloadMsgClass = classForName(encodedStrings[0])) : downloadMsgClass),
				this
		);
	}

	public void handle(DownloadMsg msg) {
		String path = msg.getPath();
		ResponseResult result = msg.getResult();
		
		// An invalid path records ERROR_EMPTY_FILENAME.
		if(!StringTools.isValidString(path)) {
			result.setErrorKey(ERROR_EMPTY_FILENAME);
			if(BREAK != 0) {
				download(msg);
				}
		}else{
			download(msg);
		}
		
		// The error page is shown only if the response is not yet committed; once bytes have gone
		// out, a partial download stays as sent.
		if (result.isError() && !msg.getResponse().isCommitted()) {
			msg.getResponse().reset();
			createListView(encodedStrings[6], msg).render(msg.getRequest(), msg.getResponse());
		}
		msg.setHandled();
	}
	
	/**
	 * Both checks run before any stream is opened or header set. A refused request therefore
	 * leaves the response uncommitted, and handle can still render the error view.
	 */
	private void download(DownloadMsg msg) {
		Session session = msg.getSession();
		String path = msg.getPath();
		HttpServletResponse response = msg.getResponse();
		ResponseResult result = msg.getResult();
		
		try {
			FileEntry entry = getVFS(session).resolve(path);
			checkOperationPermission(session, entry);
			checkSecurity(entry, msg.getRequest());

			InputStream in = entry.getInputStream(0L);
			OutputStream out = response.getOutputStream();
			TransferStrategy transferStrategy = new CompressedStreamTransfer();
			DownloadListener listener = new DownloadListener(session, getAccount(session), entry);

			// The reset clears earlier headers so that only the download headers below are sent.
			response.reset();
			setHeaders(msg.getRequest(), response, entry);
			
			// The audit runs before the transfer. The quota event afterwards carries the byte
			// count taken from the listener, and is marked successful only if the listener
			// recorded no error.
			new DownloadAudit(session, getAccount(session), entry).run();
			
			transferStrategy.transfer(in, out, listener);
			out.flush();
			new QuotaEvent(session, getAccount(session), entry, listener.getTotalBytes(), (listener.getError() == null)).fire();
		} catch (PermissionException e) {
			result.setErrorKey(ERROR_QUOTA_EXCEEDED);
		} catch (SecurityException e) {
			result.setErrorKey(ERROR_ACCESS_DENIED);
		} catch (Exception e) {
			result.setErrorKey(ERROR_IO);
		}
	}

	private void checkOperationPermission(Session session, FileEntry entry) throws PermissionException{
		new DownloadPermissionCheck(session, getAccount(session), entry).check();
	}

	/**
	 * Sets status 200, a binary content type, the entry's name in the disposition header and the
	 * entry's length as the content length.
	 */
	private void setHeaders(HttpServletRequest request, HttpServletResponse response, FileEntry entry) throws Exception {
		response.setStatus(HttpServletResponse.SC_OK);
		response.setContentType(CT_APPLICATION_OCTET_STREAM);
		response.setHeader(HEADER_CONTENT_DISPOSITION, getContentDispositionValue(request, entry.getName()));
		response.setContentLength((int) entry.getLength());
	}

	/**
	 * URL-encodes the name with the charset in slot 2 (an unsupported charset throws
	 * UnsupportedEncodingException). Every regex match of slot 4 is then replaced with slot 3. The
	 * prefix is slot 1 for clients that isMSIE matches and slot 5 for all others.
	 */
	private String getContentDispositionValue(HttpServletRequest request, String name) throws UnsupportedEncodingException, MimeException  {
		String encodedName = URLEncoder.encode(name, encodedStrings[2]).replaceAll(encodedStrings[4], encodedStrings[3]);
		if (isMSIE(request)) {
			return encodedStrings[1] + encodedName;
		} else {
			return encodedStrings[5] + encodedName;
		}
	}
	
	/**
	 * A missing header counts as no match; otherwise the result is true when BROWSER_IE occurs
	 * anywhere in the header value.
	 */
	private boolean isMSIE(HttpServletRequest request) {
		String userAgent = request.getHeader(HEADER_USER_AGENT);
		return userAgent != null && userAgent.indexOf(BROWSER_IE) != -1;
	}

    static Class downloadMsgClass;
    
    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError with the original cause
     * attached.
     */
    static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			NoClassDefFoundError error = new NoClassDefFoundError();
			throw (NoClassDefFoundError)error.initCause(e);
		}
	}

    /**
     * Changes only a one-character input; empty or longer input is returned unchanged for
     * xorDecode to rewrite in place.
     */
    private static char[] xorChars(String key){
        char[] cArr = key.toCharArray();
        if (cArr.length == 1) cArr[0] = (char)(cArr[0] ^ 'h');
        return cArr;
    }

    // XORs each character with a repeating five-character key
    private static String xorDecode(char[] cArr) {
        // Index i uses key character i % 5, so indices 0 and 5 share the first character; the
        // result is interned.
        for (int i=0,len=cArr.length;i<len;i++){
            char c = cArr[i];
            switch (i%5) {
                case 0: c = (char)(c ^ '7'); break;
                case 1: c = (char)(c ^ '\u001E'); break;
                case 2: c = (char)(c ^ '!'); break;
                case 3: c = (char)(c ^ 'y'); break;
                default: c = (char)(c ^ 'h'); break;
            }
            cArr[i] = c;
        }
        return new String(cArr).intern();
    }
}
