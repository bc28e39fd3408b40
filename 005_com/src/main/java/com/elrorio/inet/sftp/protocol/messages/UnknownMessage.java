package com.elrorio.inet.sftp.protocol.messages;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.connection.MessageConnection;

import java.util.Arrays;

public class UnknownMessage extends Message<UnknownMessage.Handler> {

    public final int messageType;
    public final int id;
    public final byte[] data;

    public UnknownMessage(int messageType, int id, byte[] data) {
        com.elrorio.inet.ssh.protocol.messages.Message[] messageArray = getMessageTable();
        this.messageType = messageType;
        this.id = id;
        ArgChecks.checkNotNull(data);
        this.data = data;
        if (com.elrorio.inet.ssh.protocol.messages.Message.getMarker() == null) {
            setMessageTable(new com.elrorio.inet.ssh.protocol.messages.Message[5]);
        }
    }

    @Override
    public void accept(Handler handler, MessageConnection<Message> messageConnection) {
        handler.handle(this, messageConnection);
    }

    @Override
    public String toString() {
        com.elrorio.inet.ssh.protocol.messages.Message[] messageArray = getMessageTable();
        String str = new StringBuilder().append(labels[1]).append(messageType).append(labels[2]).append(id).append(labels[0]).append(Arrays.toString(data)).append('}').toString();
        if (messageArray != null) {
            com.elrorio.inet.ssh.protocol.messages.Message.setMarker("");
        }
        return str;
    }

    public interface Handler extends Message.HandlerBase {

    	void handle(UnknownMessage message, MessageConnection<Message> connection);
    }
    private static final String[] labels;

    // Decodes the string table
    static  {
        	String[] arrstring = new String[3];
        	int n = 0;
        	String str;
        	int n3 = (str = "").length();
        	char c = '\u0007';
        	int n2 = -1;
        	while (true) {
            	n2++;
            	char[] arrc = str.substring(n2, Math.min(n2 + c, str.length())).toCharArray();
            	int n4 = arrc.length;
            	for (int n9 = 0; n9 < n4; n9++) {
                	int key;
                	switch (n9 % 7) {
                    	case 0:
                        	key = 50;
                        	break;
                    	case 1:
                        	key = 87;
                        	break;
                    	case 2:
                        	key = 72;
                        	break;
                    	case 3:
                        	key = 21;
                        	break;
                    	case 4:
                        	key = 26;
                        	break;
                    	case 5:
                        	key = 107;
                        	break;
                    	default:
                        	key = 79;
                        	break;
                	}
                	arrc[n9] = (char) (arrc[n9] ^ (118 ^ key));
            	}
            	arrstring[n++] = new String(arrc).intern();
            	n2 += c;
            	if (n2 >= n3) break;
            	c = str.charAt(n2);
        	}
        	labels = arrstring;
    }
}
