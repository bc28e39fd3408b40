/*
 * Models a service-accept message carrying one service name. It can be built from a raw name or
 * from a ServiceType, whose name field is used, so both paths end in the same String constructor.
 * accept calls back the Handler method for this class, and handlerClass names that interface.
 * toString puts the name between a label unmasked at class load and a closing quote and brace.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.connection.MessageConnection;

public class SshMsgServiceAccept extends Message<SshMsgServiceAccept.Handler> {

    public final String serviceName;
    private static final String strings = decode("");

    // Text is stored XOR-masked and unmasked when the class loads
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Character i is XORed with the key chosen by i % 5; index 9 gives 9 % 5 = 4 and so
            // the default key, 11.
            switch (i % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 11;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public SshMsgServiceAccept(String serviceName) {
        // The cast fixes the argument's static type as Object, which decides which checkNotNull
        // overload the compiler binds.
        ArgChecks.checkNotNull((Object) serviceName);
        this.serviceName = serviceName;
    }

    /**
     * Reads serviceType.name before delegating, so a null serviceType throws NullPointerException
     * on that field access before the String constructor runs.
     */
    public SshMsgServiceAccept(ServiceType serviceType) {
        this(serviceType.name);
    }

    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, MessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    @Override
    public String toString() {
        // For the name ssh-userauth, the result is the label followed by ssh-userauth'}.
        return new StringBuilder().append(strings).append(serviceName).append('\'').append('}').
            toString();
    }

    public interface Handler extends Message.HandlerBase {
        void handle(SshMsgServiceAccept message, MessageConnection<Message> connection);
    }
}
