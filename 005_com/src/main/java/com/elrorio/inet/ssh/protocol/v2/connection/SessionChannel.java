package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestEnv;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestExitStatus;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestPtyReq;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestWindowChange;
import com.elrorio.inet.ssh.protocol.v2.messages.TerminalMode;
import com.elrorio.util.connection.MessageConnection;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionChannel extends Channel
        implements SshMsgChannelRequestPtyReq.Handler, SshMsgChannelRequestEnv.Handler,
                SshMsgChannelRequestWindowChange.Handler {

    private final Map<String, String> environment = new ConcurrentHashMap<String, String>();
    private boolean occupied;
    private String terminalEnvironmentVariable;
    private int terminalCharactersWidth;
    private int terminalRowsHeight;
    private int terminalPixelsWidth;
    private int terminalPixelsHeight;
    private List<TerminalMode> terminalModes = Collections.emptyList();
    private static final String[] STRINGS;

    // Decodes the packed text pieces used by toString(); the second packed part uses another key
    static {
        String[] strings = new String[10];
        int index = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u000b';
        int position = -1;
        int key = 109;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 122;
                        break;
                    case 1:
                        mask = 120;
                        break;
                    case 2:
                        mask = 16;
                        break;
                    case 3:
                        mask = 61;
                        break;
                    case 4:
                        mask = 116;
                        break;
                    case 5:
                        mask = 67;
                        break;
                    default:
                        mask = 110;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            strings[index++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                STRINGS = strings;
                break;
            }
            packed = "";
            packedLength = ""
                    .length();
            chunkLength = '\u0017';
            position = -1;
            key = 73;
            secondPart = true;
        }
    }

    public SessionChannel(MessageConnection<Message> connection, int localId, int remoteId,
                          long localWindow, int localMaxPacketSize,
                          long remoteWindow, int remoteMaxPacketSize) {
        super(connection, localId, remoteId, localWindow, localMaxPacketSize, remoteWindow, remoteMaxPacketSize);
    }

    @Override
    public void handle(SshMsgChannelRequestPtyReq request, MessageConnection<Message> messageConnection) {
        terminalEnvironmentVariable   = request.terminalEnvironmentVariable;
        terminalCharactersWidth       = request.terminalCharactersWidth;
        terminalRowsHeight            = request.terminalRowsHeight;
        terminalPixelsWidth           = request.terminalPixelsWidth;
        terminalPixelsHeight          = request.terminalPixelsHeight;
        terminalModes                 = request.terminalModes;

        sendRequestSuccess(request.wantReply);
    }

    @Override
    public void handle(SshMsgChannelRequestEnv request, MessageConnection<Message> messageConnection) {
        environment.put(request.name, request.value);
        sendRequestSuccess(request.wantReply);
    }

    @Override
    public void handle(SshMsgChannelRequestWindowChange request, MessageConnection<Message> messageConnection) {
        terminalCharactersWidth = request.terminalCharactersWidth;
        terminalRowsHeight      = request.terminalRowsHeight;
        terminalPixelsWidth     = request.terminalPixelsWidth;
        terminalPixelsHeight    = request.terminalPixelsHeight;
        sendRequestSuccess(request.wantReply);
    }

    public boolean occupied() {
        return occupied;
    }

    public void setOccupied() {
        occupied = true;
    }

    public Map<String, String> environmentVariables() {
        return environment;
    }

    public String terminalEnvironmentVariable() {
        return terminalEnvironmentVariable;
    }

    public int terminalCharactersWidth() {
        return terminalCharactersWidth;
    }

    public int terminalRowsHeight() {
        return terminalRowsHeight;
    }

    public int terminalPixelsWidth() {
        return terminalPixelsWidth;
    }

    public int terminalPixelsHeight() {
        return terminalPixelsHeight;
    }

    public List<TerminalMode> terminalModes() {
        return terminalModes;
    }

    public void exitStatus(int status) {
        send(new SshMsgChannelRequestExitStatus(remoteId, status));
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(STRINGS[6]).append(localId);
        sb.append(STRINGS[0]).append(remoteId);
        sb.append(STRINGS[1]).append(localWindow);
        sb.append(STRINGS[9]).append(localWindowMinSize);
        sb.append(STRINGS[5]).append(localMaxPacketSize);
        sb.append(STRINGS[2]).append(remoteWindow);
        sb.append(STRINGS[4]).append(remoteMaxPacketSize);
        sb.append(STRINGS[8]).append(environment);
        sb.append(STRINGS[3]).append(occupied);
        sb.append(STRINGS[7]).append(closed);
        sb.append('}');
        return sb.toString();
    }

}
