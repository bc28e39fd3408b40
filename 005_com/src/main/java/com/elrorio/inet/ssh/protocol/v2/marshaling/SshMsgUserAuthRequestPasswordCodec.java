/*
 * Handles the body of a password authentication request: a boolean flag, then either one password
 * or an old and a new password, each written as a UTF-8 string.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestNewPassword;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPassword;
import com.elrorio.util.codec.BooleanCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgUserAuthRequestPasswordCodec implements SshMsgUserAuthRequestCodec.MethodCodec {

    @Override
    public SshMsgUserAuthRequest read(InputStream is, String user, String serviceName) throws IOException {
        // A true flag selects the password-change form with two strings; false means a single
        // password follows.
        boolean newPasswordSet = BooleanCodec.readBoolean(is);

        if(newPasswordSet) {
            String oldPassword = StringCodec.readUtf8Value(is);
            String newPassword = StringCodec.readUtf8Value(is);

            return new SshMsgUserAuthRequestNewPassword(user, serviceName, oldPassword, newPassword);
        }

        String password = StringCodec.readUtf8Value(is);

        return new SshMsgUserAuthRequestPassword(user, serviceName, password);
    }

    @Override
    public void write(SshMsgUserAuthRequest m, OutputStream os) throws IOException {
        // The change form is checked first. Any other message is cast to
        // SshMsgUserAuthRequestPassword, so an unrelated type throws ClassCastException after
        // nothing has been written.
        if(m instanceof SshMsgUserAuthRequestNewPassword) {
            SshMsgUserAuthRequestNewPassword m1 = (SshMsgUserAuthRequestNewPassword) m;

            BooleanCodec.writeBoolean(true, os);
            StringCodec.writeUtf8Value(m1.oldPassword, os);
            StringCodec.writeUtf8Value(m1.newPassword, os);
        } else {
            SshMsgUserAuthRequestPassword m1 = (SshMsgUserAuthRequestPassword) m;

            BooleanCodec.writeBoolean(false, os);
            StringCodec.writeUtf8Value(m1.password, os);
        }
    }

}
