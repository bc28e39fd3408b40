/*
 * Runs the lost-password flow. A LostPasswordRequest creates a random challenge, keeps it in a
 * ChallengeRepository backed by a DataFile, and e-mails a reset link that carries the challenge
 * id. A GetChallengeRequest looks a challenge up again by its value. A ResetPasswordRequest
 * changes the account password and marks the challenge used. The last two are bound to the context
 * in the constructor, and LostPasswordRequest is bound on each domain when a BindingEvent arrives;
 * the handlers that write to the repository lock on it.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.inet.mft.EmailRequestEvent;
import com.elrorio.inet.mft.common.EmailMessageBuilder;

import com.elrorio.inet.PasswordChangeTask;
import com.elrorio.inet.mft.common.DomainLookup;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.server.AbstractManagerHandler;
import com.elrorio.inet.mft.management.server.BindingEvent;
import com.elrorio.inet.mft.management.server.ConfigEventHandler2;
import com.elrorio.inet.mft.security.PasswordChangeHandler;
import com.elrorio.inet.PasswordChangeRequest;
import com.elrorio.inet.vfs.Account;
import com.elrorio.digest.Md5Digest;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;

public class ResetLostPasswordService extends AbstractManagerHandler implements ConfigEventHandler2,
        LostPasswordRequest.Handler, ResetPasswordRequest.Handler, GetChallengeRequest.Handler {

    /**
     * These constants are decoded once, at class initialization. RESET_PASSWORD_PATTERN names the
     * message parameter the reset URI fills, DEFAULT_SUBJECT and DEFAULT_BODY are passed as the
     * second argument to setSubject and setBody, and RESET_PASSWORD_PATH is the URI path.
     */
    private static final String RESET_PASSWORD_PATTERN = decodeString(toXorChars(""));
    private static final String DEFAULT_SUBJECT = decodeString(toXorChars(""));
    private static final String DEFAULT_BODY = decodeString(toXorChars(""));
    private static final String RESET_PASSWORD_PATH = decodeString(toXorChars(""));
    private static final String PARAM_CHALLENGE = "";
    /**
     * One shared generator supplies the salt for every challenge id.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Besides storing challenges, this object is the lock that serializes the lost-password and
     * reset handlers.
     */
    private final ChallengeRepository repository;
    private static final String[] STRINGS;

    static {
        // Nine decoded strings; this class reads indices 2, 3, 4 and 8.
        String[] strings = new String[9];
        strings[0] = decodeString(toXorChars(""));
        strings[1] = decodeString(toXorChars(""));
        strings[2] = decodeString(toXorChars(""));
        strings[3] = decodeString(toXorChars(""));
        strings[4] = decodeString(toXorChars(""));
        strings[5] = decodeString(toXorChars(""));
        strings[6] = decodeString(toXorChars(""));
        strings[7] = decodeString(toXorChars(""));
        strings[8] = decodeString(toXorChars(""));
        STRINGS = strings;
    }

    public ResetLostPasswordService(EventContext context, DataFile file) throws IOException {
        super(context);
        this.repository = new ChallengeRepository(file);
        // Binding comes last, after the repository the bound handlers depend on has been assigned.
        bindEvents();
    }

    @Override
    public void handle(BindingEvent e) {
        MftDomain domain = e.getDomain();

        domain.bind(LostPasswordRequest.class, this);
        // Each binding event gives its domain a fresh PasswordChangeHandler instance.
        domain.bind(PasswordChangeRequest.class, new PasswordChangeHandler(domain));
    }

    @Override
    public void handle(LostPasswordRequest evt) {
        MftDomain domain = evt.getDomain();
        Account account = evt.getAccount();
        String scheme = evt.getScheme();
        String host = evt.getHost();
        int port = evt.getPort();
        Date expiration = evt.getExpirationDate();

        synchronized (repository) {
            Challenge challenge = createChallenge(domain, account, expiration);

            try {
                // Put comes before the e-mail and store after it, so the DataFile is written only
                // once sending succeeded. On any exception the in-memory entry is dropped and the
                // error is recorded on the event instead of being thrown.
                repository.put(challenge);
                sendLostPasswordEmail(domain, account.getEmailAddress(), scheme, host, port, challenge);
                repository.store();

                evt.setHandled();
            } catch (Exception e) {
                repository.remove(challenge.getId());
                evt.setError(e);
            }
        }
    }

    @Override
    public void handle(ResetPasswordRequest evt) {
        Challenge challenge = evt.getChallenge();
        String password = evt.getNewPassword();
        // The domain is resolved from the name saved in the challenge, outside the lock.
        MftDomain domain = new DomainLookup(context, challenge.getDomain()).load().getDomain();

        synchronized (repository) {
            try {
                PasswordChangeTask task = new PasswordChangeTask(domain, challenge.getLogin(), password);
                task.execute();

                // After a successful change the challenge is kept but marked used, and its
                // expiration moves to one hour from now, so a reset at 10:00 gives 11:00. If the
                // task throws, these steps are skipped and the challenge is left as it was.
                Calendar expired = Calendar.getInstance();
                expired.add(Calendar.HOUR_OF_DAY, 1);

                challenge.setExpirationDate(expired.getTime());
                challenge.setUsed(true);
                repository.put(challenge);
                repository.store();
                evt.setHandled();
            } catch (Exception e) {
                evt.setError(e);
            }
        }
    }

    @Override
    public void handle(GetChallengeRequest evt) {
        // Lookup is by the value from the request and does not take the repository lock.
        evt.setChallenge(repository.get(evt.getChallengeValue()));
    }

    private void bindEvents() {
        context.bind(BindingEvent.class, this);
        context.bind(GetChallengeRequest.class, this);
        context.bind(ResetPasswordRequest.class, this);
    }

    private Challenge createChallenge(MftDomain domain, Account account, Date expiration) {
        // random part keeps the challenge id from being guessed from domain, login and time
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        // The id is the hex-formatted MD5 digest of domain name, login, current time in
        // milliseconds and the hex salt, joined together and encoded through StringTools with
        // STRINGS[8].
        String input = domain.getName() + account.getLogin() + System.currentTimeMillis()
                + HexFormat.formatData(salt);
        String id = HexFormat.formatData(new Md5Digest()
                .digest(StringTools.encode(input, STRINGS[8])));
        Challenge challenge = new Challenge(id);
        challenge.setDomain(domain.getName());
        challenge.setLogin(account.getLogin());
        challenge.setExpirationDate(expiration);

        return challenge;
    }

    private void sendLostPasswordEmail(MftDomain domain, String address, String scheme, String host, int port,
                                       Challenge challenge) throws URISyntaxException {
        EmailMessageBuilder messageBuilder = new EmailMessageBuilder(domain);
        messageBuilder.setSubject(STRINGS[4], DEFAULT_SUBJECT);
        messageBuilder.setBody(STRINGS[3], DEFAULT_BODY);
        messageBuilder.setSender("");
        messageBuilder.setRecipient(address);

        URI resetPasswordUrl = messageBuilder.buildUri(scheme, host, port, RESET_PASSWORD_PATH,
                STRINGS[2] + challenge.getId());
        messageBuilder.setParameter(RESET_PASSWORD_PATTERN, resetPasswordUrl);

        // This runs inside the caller's lock, and a URISyntaxException from buildUri or any
        // failure here reaches the caller's catch.
        new EmailRequestEvent(messageBuilder).send();
    }

    // first step of the string decoding: prepares the character array
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        // Only a one-character value is XORed with 0x71 here, before decodeString applies its key.
        // Longer values pass through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x71;
        }
        return chars;
    }

    // second step of the string decoding: xor with a repeating five-value key
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles through five values by index: index 7 gives 7 % 5 = 2, so the key is
            // 127.
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The result is interned, so equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
