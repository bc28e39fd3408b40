/*
 * Wires a MailService that answers both property requests and e-mail requests into a domain,
 * builds a message with EmailMessageBuilder, and sends it through an EmailRequestEvent. The first
 * test checks that the configured body replaces the default and that the link replaces its
 * placeholder. The second test, with no handlers bound, expects send() to return false.
 */
package com.elrorio.inet.mft.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.mft.EmailRequestEvent;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The lost-password mail (ResetLostPasswordService): subject and body come from the domain's e-mail
 * service properties, the reset link takes the placeholder's place, and the mail counts as sent only
 * when the domain's e-mail service takes it.
 */
public class EmailMessageBuilderTest {

    static class MailService implements PropertyRequest.Handler, EmailRequestEvent.Handler {
        final List<EmailRequestEvent> sent = new ArrayList<EmailRequestEvent>();

        public void handlePropertyRequest(PropertyRequest request) {
            // Only the body is configured. lost.subject gets no value, so the subject falls back
            // to the default given to setSubject.
            if (request.getName().equals("lost.body")) request.setValue("Reset: %LINK%");
        }

        public void handleEmailRequest(EmailRequestEvent event) {
            sent.add(event);
            event.setHandled();
        }
    }

    @Test
    public void theResetLinkReplacesThePlaceholderOfTheConfiguredBody() throws Exception {
        MftDomain domain = new MftDomain("d1", "");
        MailService service = new MailService();
        domain.bind(PropertyRequest.class, service);
        domain.bind(EmailRequestEvent.class, service);

        EmailMessageBuilder mail = new EmailMessageBuilder(domain);
        mail.setSubject("lost.subject", "Your password");
        // The default "unused" must lose to the configured "Reset: %LINK%".
        mail.setBody("lost.body", "unused");
        mail.setRecipient("user@example.org");
        URI link = mail.buildUri("https", "files.example.org", 8443, "/reset.do", "c=42");
        mail.setParameter("%LINK%", link);

        assertTrue(new EmailRequestEvent(mail).send());
        EmailRequestEvent sent = service.sent.get(0);
        assertEquals("Your password", sent.getSubject());
        assertEquals("Reset: https://files.example.org:8443/reset.do?c=42", sent.getBody());
        assertEquals("user@example.org", sent.getTo());
    }

    @Test
    public void withoutAnEmailServiceTheMailIsNotSent() {
        EmailMessageBuilder mail = new EmailMessageBuilder(new MftDomain("d2", ""));
        mail.setBody("lost.body", "Reset: %LINK%");
        // A default body is set, yet with no handler bound the send still reports false.
        assertFalse(new EmailRequestEvent(mail).send());
    }
}
