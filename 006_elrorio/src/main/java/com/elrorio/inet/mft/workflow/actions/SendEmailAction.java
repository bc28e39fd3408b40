/*
 * execute builds the message with the body passed through protect and opens the optional debug
 * file. It then gets a client from createClient, connects, logs in only when a username is set,
 * sends the encoded message and disconnects. createClient chooses plain SMTP or an SSL client from
 * the connection type and applies the port only when it is positive. protect looks the two key
 * aliases up and leaves the body unchanged when neither key is found.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.MailMessage;
import com.elrorio.inet.email.EmailMessage;
import com.elrorio.inet.smtp.Smtp;
import com.elrorio.inet.smtpssl.SmtpSsl;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;

import java.io.FileOutputStream;
import java.io.PrintStream;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;

/**
 * Sends one e-mail through an SMTP server (plain, SSL or STARTTLS, as CheckEmailAction reads mail); the body is
 * PGP-encrypted and/or signed (ASCII-armored) when the key aliases are set. The e-mail service sends through it.
 */
public class SendEmailAction extends PGPEmailAction {

    private String hostname;
    private int port;
    private String connectionType;
    private String username;
    private String password;
    private String publicEncryptionKey;
    private String privateSigningKey;
    private String from;
    private String to;
    private String subject;
    private String body;
    private String debugFile;

    /**
     * Only the log-action property is offered for editing.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        return new PropertyDescriptor[]{LOG_ACTION_DESCRIPTOR};
    }

    /**
     * The subject doubles as the action's description.
     */
    public String getDescription() {
        return subject;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPublicEncryptionKey(String publicEncryptionKey) {
        this.publicEncryptionKey = publicEncryptionKey;
    }

    public void setPrivateSigningKey(String privateSigningKey) {
        this.privateSigningKey = privateSigningKey;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDebugFile(String debugFile) {
        this.debugFile = debugFile;
    }

    protected void execute() throws Exception {
        // A null body is sent as an empty text, after protection.
        MailMessage message = new MailMessage(from, to, subject, protect(body == null ? "" : body));
        // The debug file is opened in append mode, so each run adds to the log of earlier runs.
        PrintStream debug = StringTools.isValidString(debugFile) ? new PrintStream(new FileOutputStream(debugFile, true)) : null;
        Smtp smtp = createClient();
        // If connect, login or send throws, disconnect is skipped, but the finally block still
        // closes the debug stream.
        try {
            if (debug != null) {
                smtp.setDebug(true);
                smtp.setDebugStream(debug);
            }
            smtp.connect();
            if (StringTools.isValidString(username)) {
                smtp.login(username, password);
            }
            smtp.send(new EmailMessage(message.toBytes()));
            smtp.disconnect();
        } finally {
            IOTools.close(debug);
        }
        // The result message is set only after a successful send and names the recipient.
        resultMessage = to;
    }

    private Smtp createClient() {
        Smtp smtp;
        // A null type and PLAIN both give a plain client, so an unset type never uses SSL.
        if (connectionType == null || CheckEmailAction.PLAIN.equals(connectionType)) {
            smtp = new Smtp(hostname);
        } else {
            SmtpSsl ssl = new SmtpSsl(hostname);
            // SSL selects implicit SSL; every other non-plain value, including an unknown one,
            // selects STARTTLS.
            ssl.setConnectionType(CheckEmailAction.SSL.equals(connectionType) ? SmtpSsl.IMPLICIT_SSL : SmtpSsl.STARTTLS);
            smtp = ssl;
        }
        // A port of zero or less keeps the client's default port.
        if (port > 0) {
            smtp.setPort(port);
        }
        return smtp;
    }

    /** The body, encrypted and/or signed with the domain's PGP keys when aliases are set. */
    private String protect(String text) throws Exception {
        PGPPublicKey pk = findEncryptionKey(publicEncryptionKey);
        PGPSecretKey sk = findSigningKey(privateSigningKey);
        // With neither key found, the body goes out exactly as given.
        if (pk == null && sk == null) {
            return text;
        }
        // Either key may be null here: signing only passes a null public key, and encryption only
        // passes a null private key with an empty user id.
        byte[] data = FACTORY.createEncryptor(
                pk,
                sk != null ? sk.extractPrivateKey(null, PGPEncryptFileAction.STRINGS[0]) : null,
                sk != null ? getUserId(sk.getPublicKey()) : ""
        ).encryptBytes(StringTools.encode(text, CHARSET), true, false, false);
        // The protected bytes are turned back into text with the same charset so they can serve as
        // the message body.
        return StringTools.decode(data, CHARSET);
    }
}
