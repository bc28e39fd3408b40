/*
 * Drives the client side of an SSH session channel. Each request method builds the matching
 * channel request message for remoteId and sends it. The pty, env, shell, exec, subsystem and
 * break methods then pass their wantReply flag to the inherited processRequestResult. Window
 * change and signal requests carry no reply flag and are only sent. The peer's exit status arrives
 * through handle and is kept for exitStatus().
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestBreak;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestEnv;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestExec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestExitStatus;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestPtyReq;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestShell;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestSignal;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestSubsystem;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestWindowChange;
import com.elrorio.inet.ssh.protocol.v2.messages.TerminalMode;
import com.elrorio.util.connection.Connection;
import com.elrorio.util.connection.MessageConnection;
import com.elrorio.util.connection.ReadableMessageConnection;

import java.util.List;

public class SessionChannelConnection extends ChannelConnection
        implements SshMsgChannelRequestExitStatus.Handler {

    /**
     * Stays null until the peer's exit-status request is handled, so callers can tell "not
     * reported yet" from a status of 0.
     */
    private Integer exitStatus;

    public SessionChannelConnection(ReadableMessageConnection<Message> connection, int localId, int remoteId,
                                    long localWindow, int localMaxPacketSize,
                                    long remoteWindow, int remoteMaxPacketSize, boolean reset) {
        // Every window, packet size and reset value goes to ChannelConnection unchanged.
        super(connection, localId, remoteId, localWindow, localMaxPacketSize,
                remoteWindow, remoteMaxPacketSize, reset);
    }

    public void pseudoTerminal(String terminalEnvironmentVariable, int terminalCharactersWidth, int terminalRowsHeight,
                               int terminalPixelsWidth, int terminalPixelsHeight, List<TerminalMode> terminalModes,
                               boolean wantReply) throws Connection.ConnectionException {
        // Width, height and mode values go into the message exactly as given, with no range checks
        // here.
        send(new SshMsgChannelRequestPtyReq(remoteId, wantReply, terminalEnvironmentVariable, terminalCharactersWidth,
                terminalRowsHeight, terminalPixelsWidth, terminalPixelsHeight, terminalModes));
        // It gets the same wantReply value that went into the message, so the sent request and the
        // result handling always agree.
        processRequestResult(wantReply);
    }

    public void environmentVariable(String name, String value, boolean wantReply)
            throws Connection.ConnectionException {
        send(new SshMsgChannelRequestEnv(remoteId, wantReply, name, value));
        processRequestResult(wantReply);
    }

    public void shell(boolean wantReply) throws Connection.ConnectionException {
        send(new SshMsgChannelRequestShell(remoteId, wantReply));
        processRequestResult(wantReply);
    }

    public void exec(String command, boolean wantReply) throws Connection.ConnectionException {
        // The command text is sent as given; what runs is up to the peer.
        send(new SshMsgChannelRequestExec(remoteId, wantReply, command));
        processRequestResult(wantReply);
    }

    public void subsystem(String subsystem, boolean wantReply) throws Connection.ConnectionException {
        send(new SshMsgChannelRequestSubsystem(remoteId, wantReply, subsystem));
        processRequestResult(wantReply);
    }

    public void windowChange(int terminalCharactersWidth, int terminalRowsHeight,
                             int terminalPixelsWidth, int terminalPixelsHeight)
            throws Connection.ConnectionException {
        // Unlike the pty request, this message has no wantReply flag and no processRequestResult
        // call follows, so this method returns right after send.
        send(new SshMsgChannelRequestWindowChange(remoteId, terminalCharactersWidth, terminalRowsHeight,
                terminalPixelsWidth, terminalPixelsHeight));
    }

    public void signal(String signalCode) throws Connection.ConnectionException {
        // Like a window change, a signal is sent without any result handling.
        send(new SshMsgChannelRequestSignal(remoteId, signalCode));
    }

    public void signal(Signal signal) throws Connection.ConnectionException {
        // Forwards the constant's code string to the String overload, so both forms build the same
        // message.
        signal(signal.code);
    }

    public void breakSignal(int breakLength, boolean wantReply) throws Connection.ConnectionException {
        // breakLength goes into the message unchanged.
        send(new SshMsgChannelRequestBreak(remoteId, wantReply, breakLength));
        processRequestResult(wantReply);
    }

    public Integer exitStatus() {
        return exitStatus;
    }

    @Override
    public void handle(SshMsgChannelRequestExitStatus request, MessageConnection<Message> connection) {
        // A later exit-status request replaces an earlier value; no reply is sent from here.
        exitStatus = request.exitStatus;
    }

}
