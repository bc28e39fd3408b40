package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Puts together a notification mail of a domain (the lost-password mail): subject and body are the
 * e-mail service's properties of the given names (or the defaults), and a placeholder in them is
 * replaced by a value (the reset link). Sent as an EmailRequestEvent.
 */
public class EmailMessageBuilder {

    private final MftDomain domain;
    private String sender;
    private String recipient;
    private String subject;
    private String body;

    public EmailMessageBuilder(MftDomain domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }

    public MftDomain getDomain() {
        return domain;
    }

    public void setSubject(String propertyName, String defaultSubject) {
        // Reads the text now, so calling this again after setParameter discards the replacements
        // already made.
        subject = new PropertyRequest(domain, propertyName).send().getProperty(defaultSubject);
    }

    public void setBody(String propertyName, String defaultBody) {
        body = new PropertyRequest(domain, propertyName).send().getProperty(defaultBody);
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public URI buildUri(String scheme, String host, int port, String path, String query) throws URISyntaxException {
        // The multi-argument URI constructor quotes illegal characters; a port of -1 means none,
        // and null parts are left out.
        return new URI(scheme, null, host, port, path, query, null);
    }

    /** Replaces the placeholder in subject and body by the value. */
    public void setParameter(String placeholder, Object value) {
        // A placeholder that StringTools does not accept leaves subject and body unchanged.
        if (!StringTools.isValidString(placeholder)) {
            return;
        }
        // A null value becomes the text "null".
        String text = String.valueOf(value);
        // Call after setSubject and setBody; text not yet set is skipped and is not replaced
        // later.
        if (subject != null) {
            subject = StringTools.replace(subject, placeholder, text);
        }
        if (body != null) {
            body = StringTools.replace(body, placeholder, text);
        }
    }

    public String getSender() {
        return sender;
    }

    public String getRecipient() {
        return recipient;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }
}
