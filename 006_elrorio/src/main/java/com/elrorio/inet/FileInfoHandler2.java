/*
 * Answers file-info requests for a session. handle binds this object to the session under a class
 * loaded by name, and registers three codecs: list, entry array and long-int. handleNamedBlob
 * treats the command's text as a path and resolves it in the session's file system. It turns the
 * entry into a FileInfo and sends it back with the request id. If any Throwable occurs, it sends
 * an error reply instead, and it marks the command handled on both paths.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.util.FileInfo;

public class FileInfoHandler2 extends AccountBinding implements CommandHandler2, ConnectionHandler2 {
	
    /**
     * One static set of codec instances is shared by every handler and registered on each session
     * that handle sees.
     */
    private static final ProtocolCodecType[] handlers =
    {
        new ListCodec(),
        new EntryArrayCodec(),
        new LongIntMessageCodec()
    };
    
    public void handle(
        final RequestEvent requestEvent)
    {
        final Session binding =
            requestEvent.getSession();

        // The bind class is loaded on the first call and cached in handlerClass for later calls.
        binding.bind(handlerClass == null ?
            (handlerClass =
            loadClass(className)) : handlerClass, this);
        registerAll(binding, handlers);
    }

    public void handleNamedBlob(
        final NamedBlobCommand namedBlobCommand)
    {
        final Session binding =
            namedBlobCommand.getSession();
        
        try
        {
        	final FileEntry fileEntry =
        		getFileSystem(binding).resolve(
        			namedBlobCommand.getText());
        
        	final FileInfo fileInfo =
        		fileEntry.asFileInfo();
        	
        	// An entry whose name is empty gets the path separator as its name, so the reply never
        	// carries an empty name.
        	fileInfo.setName(
        		fileEntry.getName().length() == 0 ?
					PathUtils.separator() :
						fileEntry.getName());
        	
        	// The reply reuses the request id of the incoming command, so the peer can match it to
        	// its request.
        	sendFileInfo(
        		binding, 
        		namedBlobCommand.getRequestId(),
        		fileInfo);
        }
        catch (final Throwable t)
        {
            // Any failure, from resolve through sending, ends up here; the peer then gets a
            // SizedCommand instead of no reply at all.
            sendError(
            	binding, 
        		namedBlobCommand.getRequestId());
        }
        finally
        {
            // Runs after either the reply or the error, so the command is marked handled in both
            // cases.
            namedBlobCommand.setHandled();
        }
    }
    
    protected void sendFileInfo(
        final Session binding,
        final long callId,
        final FileInfo fileInfo)
    {
        // The list always holds exactly one FileEntry3, built from the resolved FileInfo.
        new ItemListCommand(
            binding,
            callId,
            new FileEntry3[]
            {
                new FileEntry3(fileInfo)
            }).send();
    }

    protected void sendError(
        final Session binding,
        final long callId)
    {
        // The call id and the fixed value 4 are what the error reply carries.
        new SizedCommand(
            binding,
            callId,
            4).send();
    }
    
    static Class handlerClass;
    
    /**
     * A missing class is rethrown as NoClassDefFoundError with the original exception as its
     * cause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException cnfe){
            NoClassDefFoundError ncdf = new NoClassDefFoundError();
            ncdf.initCause (cnfe);
            throw ncdf;
        }
    }

    private static final String className =
        decode(toXorChars(""));
    
    private static char[] toXorChars(String source) {
        char[] data = source.toCharArray();
        if (data.length == 1) {
            data[0] ^= 8;
        }
        return data;
    }
    
    private static String decode(char[] data) {
        for (int i = 0, c = data.length; i < c; i++) {
            data[i] = (char)(data[i] ^ (char)(
                (i % 5 == 0) ? 28 : (
                (i % 5 == 1) ? 118 : (
                (i % 5 == 2) ? 80 : (
                (i % 5 == 3) ? 38 : 8)))));
    
        }
        return new String(data).intern();
    }
}
