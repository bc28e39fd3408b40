package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelOpenCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelOpenConfirmationCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelOpenDirectTcpIpCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelOpenSessionCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelRequestBreakCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelRequestCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelRequestEnvCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelRequestExecCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelRequestExitStatusCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelRequestPtyReqCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelRequestShellCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelRequestSignalCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelRequestSubsystemCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelRequestWindowChangeCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenDirectTcpIp;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenSession;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestBreak;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestEnv;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestExec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestExitStatus;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestPtyReq;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestShell;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestSignal;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestSubsystem;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestWindowChange;

public class SessionConnectionMessages
{
    public static final Class[] CHANNEL_TYPES;
    public static final Class[] REQUEST_TYPES;
    public static final SshMsgChannelOpenCodec.Entry[] CHANNEL_ENTRIES;
    public static final SshMsgChannelRequestCodec.Entry[] REQUEST_ENTRIES;
    public static final MessageCodec.Entry[] ENTRIES;
    
    public static MessageCodec init(final MessageCodec registry) {
        return ConnectionMessages.init(registry.set(SessionConnectionMessages.ENTRIES));
    }
    
    private SessionConnectionMessages() {
    }
    
    // Decodes the channel and request type names, then builds the codec tables.
    static {
        final String[] value = new String[11];
        java.util.Arrays.fill(value, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0004';
        int position = -1;
        int key = 7;
        boolean secondPart = false;
        while (true) {
            ++position;
            final char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
            for (int index = 0; index < chars.length; ++index) {
                int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 74;
                        break;
                    }
                    case 1: {
                        mask = 126;
                        break;
                    }
                    case 2: {
                        mask = 90;
                        break;
                    }
                    case 3: {
                        mask = 26;
                        break;
                    }
                    case 4: {
                        mask = 31;
                        break;
                    }
                    case 5: {
                        mask = 49;
                        break;
                    }
                    default: {
                        mask = 57;
                        break;
                    }
                }
                chars[index] = (char)(chars[index] ^ (key ^ mask));
            }
            value[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\r';
            position = -1;
            key = 85;
            secondPart = true;
        }
        CHANNEL_TYPES = new Class[] { SshMsgChannelOpenSession.class, SshMsgChannelOpenDirectTcpIp.class };
        REQUEST_TYPES = new Class[] { SshMsgChannelRequestPtyReq.class, SshMsgChannelRequestEnv.class, SshMsgChannelRequestShell.class, SshMsgChannelRequestExec.class, SshMsgChannelRequestSubsystem.class, SshMsgChannelRequestWindowChange.class, SshMsgChannelRequestSignal.class, SshMsgChannelRequestBreak.class, SshMsgChannelRequestExitStatus.class };
        CHANNEL_ENTRIES = new SshMsgChannelOpenCodec.Entry[] { new SshMsgChannelOpenCodec.Entry(value[7], new SshMsgChannelOpenSessionCodec(), SshMsgChannelOpenSession.class), new SshMsgChannelOpenCodec.Entry(value[8], new SshMsgChannelOpenDirectTcpIpCodec(), SshMsgChannelOpenDirectTcpIp.class) };
        REQUEST_ENTRIES = new SshMsgChannelRequestCodec.Entry[] { new SshMsgChannelRequestCodec.Entry(value[4], new SshMsgChannelRequestPtyReqCodec(), SshMsgChannelRequestPtyReq.class), new SshMsgChannelRequestCodec.Entry(value[5], new SshMsgChannelRequestEnvCodec(), SshMsgChannelRequestEnv.class), new SshMsgChannelRequestCodec.Entry(value[6], new SshMsgChannelRequestShellCodec(), SshMsgChannelRequestShell.class), new SshMsgChannelRequestCodec.Entry(value[0], new SshMsgChannelRequestExecCodec(), SshMsgChannelRequestExec.class), new SshMsgChannelRequestCodec.Entry(value[10], new SshMsgChannelRequestSubsystemCodec(), SshMsgChannelRequestSubsystem.class), new SshMsgChannelRequestCodec.Entry(value[9], new SshMsgChannelRequestWindowChangeCodec(), SshMsgChannelRequestWindowChange.class), new SshMsgChannelRequestCodec.Entry(value[2], new SshMsgChannelRequestSignalCodec(), SshMsgChannelRequestSignal.class), new SshMsgChannelRequestCodec.Entry(value[3], new SshMsgChannelRequestBreakCodec(), SshMsgChannelRequestBreak.class), new SshMsgChannelRequestCodec.Entry(value[1], new SshMsgChannelRequestExitStatusCodec(), SshMsgChannelRequestExitStatus.class) };
        ENTRIES = new MessageCodec.Entry[] { new MessageCodec.Entry(90, new SshMsgChannelOpenCodec(SessionConnectionMessages.CHANNEL_ENTRIES), SessionConnectionMessages.CHANNEL_TYPES), new MessageCodec.Entry(91, new SshMsgChannelOpenConfirmationCodec(), SshMsgChannelOpenConfirmation.class), new MessageCodec.Entry(98, new SshMsgChannelRequestCodec(SessionConnectionMessages.REQUEST_ENTRIES), SessionConnectionMessages.REQUEST_TYPES) };
    }
}
