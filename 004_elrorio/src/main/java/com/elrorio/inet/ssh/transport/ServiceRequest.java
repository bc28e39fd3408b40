/*
 * Runs one SSH service request as a worker task. The caller first sets the service name and the
 * TransportClient session. onStart binds the request and accept message classes on that session,
 * and execute sends the request and requires the next received message to be an accept. Any
 * failure passed to onError is kept, and callers read the outcome through isSuccessful and
 * getError.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.messages.SshMsgServiceAccept;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceRequest;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.worker.AbstractWorker;

import java.io.IOException;

public class ServiceRequest extends AbstractWorker {

    private String serviceName;
    private TransportClient session;
    private Throwable error;

    private static final String errorMessage = decode("");

    // XOR-decodes an encoded string constant with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        ArgChecks.checkNotEmpty(serviceName);
        this.serviceName = serviceName;
    }

    public TransportClient getSession() {
        return session;
    }

    public void setSession(TransportClient session) {
        ArgChecks.checkNotNull(session);
        this.session = session;
    }

    /**
     * True only once both setters have been called with accepted values.
     */
    public boolean isValid() {
        if (serviceName == null)
            return false;
        else if (session == null)
            return false;

        return true;
    }

    public boolean isSuccessful() {
        // Also true before the worker has run, since error starts as null.
        return (error == null);
    }

    public Throwable getError() {
        return error;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // 5 and 6 are the SSH message numbers for a service request and a service accept.
        session.registerMessage(5, SshMsgServiceRequest.class);
        session.registerMessage(6, SshMsgServiceAccept.class);
    }

    @Override
    protected void execute() throws Exception {
        SshMsgServiceRequest m_req = new SshMsgServiceRequest(serviceName);
        session.sendMessage(m_req);

        // Only the first message received after sending is checked; anything other than an accept,
        // including an unrelated message, fails the request with an IOException.
        Message m = session.receiveMessage();
        if (m instanceof SshMsgServiceAccept)
            ;
        else
            throw new IOException(errorMessage);
    }

    @Override
    protected void onError(Throwable e) {
        error = e;
    }
}
