/*
 * Reports upload progress for one file back to the browser as JavaScript function calls written to
 * the response while a stream copy runs. The upload handler builds it with a progress token and
 * passes it to the copier. After the copy returns, the handler reads getTotalBytes and getError.
 * On each dataTransferred callback it dispatches a progress operation, updates the token, fires a
 * length event that can veto the write, and writes a progress call only when the whole percentage
 * rises. When the transfer completes with an error, it writes an error call and dispatches an
 * abort operation.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.JavaScriptWriter;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;
import com.elrorio.inet.transfer.StreamCopier;
import com.elrorio.inet.transfer.TransferListener;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.TransferProgressOp;
import com.elrorio.inet.vfs.UploadAbortOp;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.inet.vfs.LengthEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.math.BigDecimal;

public class UploadListener implements TransferListener {

    private static final String[] strings = {
		   		  decode(encode("")),
				  decode(encode("")),
    };
    
    private static final String ERROR_PERMISSION_DENIED = decode(encode(""));
    private static final String SPEED_KB_SEC = decode(encode(""));
    private static final String UPLOAD_TIME_PROGRESS = decode(encode(""));
    private static final String UPLOAD_PROGRESS = decode(encode(""));
    private static final String ERROR_IO = decode(encode(""));

    private final Session session;
    private final Account account;
    private final FileEntry file;
    private final JavaScriptWriter writer;

    private RequestContext requestContext;
    private UploadProgressToken token;
    private Throwable error;
    /**
     * Starts at -1 so that the first callback, even at 0 percent, writes a progress call.
     */
    private int previousPercent;

    public UploadListener(Session session, RequestContext requestContext, ResponseContext responseContext, Account account, FileEntry file,
                          UploadProgressToken token) throws IOException {
        Assert.notNull(session);
        this.session = session;

        Assert.notNull(requestContext);
        this.requestContext = requestContext;
        this.writer = new JavaScriptWriter(responseContext.getResponse().getWriter(), true);

        Assert.notNull(account);
        this.account = account;
        
        Assert.notNull(file);
        this.file = file;

        Assert.notNull(token);
        this.token = token;
        // The token is marked as copying as soon as the listener exists, and the handler's
        // in-progress check reads this state.
        this.token.setCopying();

        this.previousPercent = -1;
    }

    /**
     * The count comes from the token, so it is the last value set by dataTransferred or
     * transferCompleted.
     */
    public long getTotalBytes() {
        return token.getBytesCopied();
    }

    public Throwable getError() {
        return error;
    }

    public void dataTransferred(StreamCopier copier, long total, long current) {
        new TransferProgressOp(session, account, file, total, true).dispatch();
        // The token is updated before the permission check, so the length event sees the new byte
        // count. If the event vetoes the write, the SecurityException leaves this callback before
        // any progress is written.
        token.setBytesCopied(current);
        checkWriteOperationPermission();

        // The progress value is scaled by 100 and truncated. For example, 0.4567 becomes 45.67 and
        // then 45, so the next call is written only when the value reaches 46.
        int currentPercent = new BigDecimal(token.getCopyProgress()* 100.0).intValue();
        if (currentPercent > previousPercent) {
            Object[] params = new Object[]{new Integer(currentPercent), getProgressMessage(), getTimeMessage()};
            writer.writeFunction(strings[1], params);
            writer.flush();

            previousPercent = currentPercent;
        }
    }

    public void transferCompleted(StreamCopier copier, long total, Throwable error) {
        token.setBytesCopied(total);
        this.error = error;
        // Resetting to -1 means a later dataTransferred call would write progress again from any
        // percentage.
        previousPercent = -1;

        if (null != error) {
            writer.writeFunction(strings[0], getErrorMessage(error));
            writer.flush();

            new UploadAbortOp(session, account, file).dispatch();
        }
    }

    private String getErrorMessage(Throwable error) {
        // A SecurityException, which checkWriteOperationPermission throws, selects the
        // permission-denied key. Any other error selects the I/O key.
        return requestContext.getMessage((error instanceof SecurityException) ? ERROR_PERMISSION_DENIED : ERROR_IO);
    }

    private String getProgressMessage() {
        // The speed is divided by 1024 to give kilobytes per second before it is formatted into
        // the speed message.
        String speedMessage = requestContext.getMessage(SPEED_KB_SEC, new Double(token.getSpeed() / 1024L));
        return requestContext.getMessage(UPLOAD_PROGRESS, new Object[]{file.getName(), new Long(token.getBytesCopied()),
                                         new Long(token.getBytesTotal()), new Double(token.getCopyProgress()), speedMessage});
    }

    private String getTimeMessage() {
        return requestContext.getMessage(UPLOAD_TIME_PROGRESS, new Object[]{token.getElapsedTimeString(), token.getRemainingTimeString()});
    }

    private void checkWriteOperationPermission() {
        try {
            new LengthEvent(session, account, file, token.getBytesCopied()).fire();
        } catch (PermissionException e) {
            // Converted to an unchecked exception so it can leave dataTransferred, whose signature
            // declares no checked exceptions.
            throw new SecurityException(e.getMessage());
        }
    }

	private static char[] encode(String str) {
		final char[] c = str.toCharArray();
		// A one-character input gets an extra XOR with 59 before the five-position key pass.
		if (1 == c.length) { c[0] ^= 59; }
		return c;
	}

	// Decodes an obfuscated string constant with a repeating XOR key.
	private static String decode(char[] c) {
		// The key cycles every five positions, and the result is interned.
		for (int i = 0,l=c.length; l>i; ++i) {
			switch(i%5) {
			case 0:c[i]^=25;break;
			case 1:c[i]^=126;break;
			case 2:c[i]^=84;break;
			case 3:c[i]^=6;break;
			default:c[i]^=59;break;
			}	
		}
		return new String(c).intern();
	}
}
