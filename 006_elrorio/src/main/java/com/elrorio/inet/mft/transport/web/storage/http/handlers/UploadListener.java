package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.vfs.WriteEvent;
import com.elrorio.inet.vfs.TransferAbortedEvent;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.JavaScriptWriter;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;
import com.elrorio.inet.TransferListener;
import com.elrorio.inet.TransferStrategy;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.TransferOffsetEvent;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.util.Assert;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.math.BigDecimal;

/**
 * Uploads from a client to a server get handled by an UploadListener, which is
 * an implementation of TransferListener that receives notifications as the data
 * is sent.
 * <br> <br>
 * This TransferListener writes information about the progress of the upload
 * back to the client. The information includes the percentage of data that has
 * been uploaded, the number of bytes sent, the speed of the sending, and the
 * elapsed and estimated remaining time.
 */
public class UploadListener implements TransferListener {
         
    private static final String[] FUNCTION_NAMES = new String[]{decode(toChars("")), decode(toChars(""))};
    private static final String UPLOAD_TIME_PROGRESS = decode(toChars(""));
    private static final String SPEED_KB_SEC = decode(toChars(""));
    private static final String ERROR_IO = decode(toChars(""));
    private static final String ERROR_PERMISSION_DENIED = decode(toChars(""));
    private static final String UPLOAD_PROGRESS = decode(toChars(""));
        
    private final Session session;
    private final Account account;
    private final FileEntry file;
    private final JavaScriptWriter writer;
            
	private RequestContext requestContext;
    private UploadProgressToken token;
	private Throwable error;
	private int previousPercent;
	       
	/**
	 * Creates UploadListener.
	 * @param 	session valid session
	 * @param 	requestContext request context
	 * @param 	responseContext response context
	 * @param 	account current account information
	 * @param 	file file being uploaded
	 * @param 	token upload progress token
	 * @throws 	IOException if an I/O error occurs
	 */
	public UploadListener(Session session, RequestContext requestContext, ResponseContext responseContext,
							Account account, FileEntry file, UploadProgressToken token) throws IOException {
		super();
		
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
		this.token.setCopying();
		
		this.previousPercent = -1;		
	}

	/**
	 * Returns total number of transferred bytes.
	 * @return 	total number of transferred bytes
	 */
	public long getTotalBytes() {
		return token.getBytesCopied();
	}
		
	/**
	 * Returns error occurred during file transfer.
	 * @return 	error or <code>null</code> if no errors occured
	 */
	public Throwable getError() {
		return error;
	}
		
	/**
     * Method invoked when data is transferred.  
     * @param   strategy strategy used for the transfer (upload or download).
     * @param   byteOffset offset of data transferred
     * @param   totalBytesMoved amount of bytes transferred so far
     */
    public void dataTransferred(TransferStrategy strategy, long byteOffset, long totalBytesMoved) {
    	new TransferOffsetEvent(session, account, file, byteOffset, true).fire();
    
		token.setBytesCopied(totalBytesMoved);

		// Don't do it before at least one data received
		checkWriteOperationPermission();
		
		int percent = new BigDecimal(token.getCopyProgress() * 100.0).intValue();

        // Report the progress if the percentage has changed
        if (percent > previousPercent) {
        	Object[] parameters = new Object[] { new Integer(percent), getProgressMessage(), getTimeMessage() };
            this.writer.writeFunction(FUNCTION_NAMES[1], parameters);
            this.writer.flush();
            previousPercent = percent;
        }         
	}
   
    /**
     * Method invoked when transfer is complete.
     * 
     * @param strategy    strategy used for the transfer (upload or download).
     * @param totalBytesMoved     amount of bytes transferred
     * @param error    indicates success or failure of this transfer
     */
	public void transferCompleted(TransferStrategy strategy, long totalBytesMoved, Throwable error) {
		token.setBytesCopied(totalBytesMoved);
		
		this.error = error;
		previousPercent = -1;
        
		if (error != null) {
			this.writer.writeFunction(FUNCTION_NAMES[0], getErrorMessage(error));
			this.writer.flush();
			new TransferAbortedEvent(session, account, file).fire();
		}  
	}
    
	/**
	 * Returns error message based on the error type.
	 * @param 	error error of interest
	 * @return 	error message based on the type of the specified error
	 */
	private String getErrorMessage(Throwable error) {	
		String key = error instanceof SecurityException ? ERROR_PERMISSION_DENIED : ERROR_IO;  
        return this.requestContext.getMessage(key);
	}
    
    private String getProgressMessage() {
    	String m = this.requestContext.getMessage(SPEED_KB_SEC, new Double(token.getSpeed() / 1024L));
    	return this.requestContext.getMessage(UPLOAD_PROGRESS,
    			new Object[] { file.getName(), new Long(token.getBytesCopied()),
									new Long(token.getBytesTotal()),
									new Double(token.getCopyProgress()), m });
    }
    
    private String getTimeMessage() {
    	return this.requestContext.getMessage(UPLOAD_TIME_PROGRESS,
							new Object[] { token.getElapsedTimeString(),
										   token.getRemainingTimeString() });    	
    }
    
   private void checkWriteOperationPermission() {
    	try {
    		new WriteEvent(session, account, file, token.getBytesCopied()).check();   		
    	}
    	catch (PermissionException e) {
    		throw new SecurityException(e.getMessage());
    	}
   }

    // Restores an encoded string constant.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 8;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
