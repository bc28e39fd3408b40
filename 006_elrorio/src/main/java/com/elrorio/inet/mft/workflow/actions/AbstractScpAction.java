/*
 * createScp builds SshParameters from the inherited host, port, user and password fields. It adds
 * the private key file when a path is set, registers this action as the client's listener and
 * turns on debug output when createDebugStream gives a stream. Of the listener callbacks,
 * connection and progress notices are ignored. Each completed download or upload is turned into an
 * external file event of the domain, carrying the absolute local path of the file.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.inet.scp.Scp;
import com.elrorio.inet.scp.events.ScpConnectedEvent;
import com.elrorio.inet.scp.events.ScpDisconnectedEvent;
import com.elrorio.inet.scp.events.ScpEventListener;
import com.elrorio.inet.scp.events.ScpFileDownloadedEvent;
import com.elrorio.inet.scp.events.ScpFileUploadedEvent;
import com.elrorio.inet.scp.events.ScpTransferProgressEvent;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Base of the SCP actions (as AbstractSshAction is of the SFTP ones): the SSH login (password or private key file),
 * the debug file, and the external upload/download events of the domain.
 */
public abstract class AbstractScpAction extends AbstractRemoteAction implements ScpEventListener {

    protected String privateKeyFile;
    protected String privateKeyFilePassword;

    public String getPrivateKeyFile() {
        return privateKeyFile;
    }

    public void setPrivateKeyFile(String privateKeyFile) {
        this.privateKeyFile = privateKeyFile;
    }

    public String getPrivateKeyFilePassword() {
        return privateKeyFilePassword;
    }

    public void setPrivateKeyFilePassword(String privateKeyFilePassword) {
        this.privateKeyFilePassword = privateKeyFilePassword;
    }

    protected Scp createScp() throws IOException {
        SshParameters parameters = new SshParameters(hostname, port, username, password);
        // A blank or unset path leaves the parameters with the password login only; with a path,
        // the key and its password are added alongside.
        if (StringTools.isValidString(privateKeyFile)) {
            parameters.setPrivateKey(new File(privateKeyFile), privateKeyFilePassword);
        }
        Scp scp = new Scp(parameters);
        // Registering before the client is returned makes sure fileDownloaded and fileUploaded are
        // called for every transfer this client performs.
        scp.addListener(this);
        PrintStream debugStream = createDebugStream();
        // A null stream leaves the client's debug mode off.
        if (debugStream != null) {
            scp.setDebug(true);
            scp.setDebugStream(debugStream);
        }
        return scp;
    }

    /**
     * Only completed transfers produce domain events; these three notices are deliberately empty.
     */
    public void connected(ScpConnectedEvent event) {
    }

    public void disconnected(ScpDisconnectedEvent event) {
    }

    public void transferProgress(ScpTransferProgressEvent event) {
    }

    public void fileDownloaded(ScpFileDownloadedEvent event) {
        // The event source must be the Scp client, whose local directory is joined with the file
        // name, so directory /data/in and file a.txt give /data/in/a.txt.
        new ExternalFileDownloadEvent(domain, hostname, port, event.getFileName(),
                new File(((Scp) event.getSource()).getLocalDir(), event.getFileName()).getAbsolutePath(),
                event.getSize(), false).fire();
    }

    public void fileUploaded(ScpFileUploadedEvent event) {
        new ExternalFileUploadEvent(domain, hostname, port, event.getFileName(),
                new File(((Scp) event.getSource()).getLocalDir(), event.getFileName()).getAbsolutePath(),
                event.getSize(), false).fire();
    }
}
