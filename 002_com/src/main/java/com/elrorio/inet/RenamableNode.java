/*
 * Wraps a FileHandle whose path can change after creation. renameTo sends the current and new
 * paths through the ConnectionClient and then adopts the new path locally. All three constructors
 * pass their arguments straight to FileHandle.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.fs.FileEntry;


import com.elrorio.inet.client.FileHandle;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public class RenamableNode
    extends FileHandle {

    /**
     * Holds the assertion message used when the rename target is not a FileHandle.
     */
    private static final String strings = xorDecode(toKeyChars(""));
	private static char[] toKeyChars(String string){
    	char[] chars = string.toCharArray();
    	if (chars.length == 1) chars[0] ^= '7';
    	return chars;
    }
    
    // Undoes the XOR with a repeating five-value key
    private static String xorDecode(char[] chars){
        // The key comes from index modulo 5, for example 0x77 at indices 0, 5 and 10. The array is
        // decoded in place.
        for(int i = 0, len = chars.length; i < len; i++){
        	char out = '7';
        	char in = chars[i];
        	switch(i % 5){
        		case 0:
        			out = 0x77;
        			break;
        		case 1:
        			out = 47;
        			break;
        		case 2:
        			out = 48;
        			break;
        		case 3:
        			out = 50;
        			break;
        		default:
        			out = 55;
        			break;
        	}
        	chars[i] = (char) (in ^ out);
        }
        return new String(chars).intern();
    }

    public RenamableNode(String path, ConnectionClient client) {
        super(path, client);
    }

    public RenamableNode(RenamableNode original, String path, ConnectionClient client) {
        super(original, path, client);
    }

    protected RenamableNode(RenamableNode original, String path, Value value, ConnectionClient client) {
        super(original, path, value, client);
    }

    public void renameTo(FileEntry file)
        throws ProtocolException {
        // The ConnectionClient instance count is read before the request is sent, and only this
        // saved value decides the toggle below.
        int count = ConnectionClient.instanceCount;
        Assert.notNull(file);
        Assert.isTrue(file instanceof FileHandle, strings);
        // The target must be a non-null FileHandle, or an Assert fails before any request is sent.
        String newPath = file.getPath();
        ((ConnectionClient)client).sendRequest(path, newPath);
        // This runs only after sendRequest returns. If it throws ProtocolException, the handle
        // keeps its old path.
        path = newPath;
        if(count != 0)
            Event.flag = !Event.flag;
    }


}
