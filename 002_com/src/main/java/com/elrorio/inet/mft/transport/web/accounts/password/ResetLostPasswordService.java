/*
 * Issues password-reset challenges and applies the resets they allow. A lost-password request
 * builds a challenge with a hashed random id, puts it in the repository, emails a link that
 * carries that id and then stores the repository. A get-challenge request looks the id up again,
 * and a reset request changes the password and marks the challenge used. The constructor binds
 * domain-created, get-challenge and reset events on the shared event context, and each created
 * domain then routes its lost-password requests here. The lost-password and reset handlers both
 * lock the repository around their put and store steps.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.Hasher;
import com.elrorio.inet.mft.EmailSender;
import com.elrorio.inet.mft.common.EmailMessageBuilder;

import com.elrorio.inet.PasswordChange;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.common.DomainLookup;
import com.elrorio.inet.mft.management.server.AbstractManagerHandler;
import com.elrorio.inet.mft.management.server.DomainBusEvent;
import com.elrorio.inet.mft.management.server.ServerListener;
import com.elrorio.inet.mft.management.server.common.DomainCreatedEvent;
import com.elrorio.inet.mft.security.PasswordChangeHandler;
import com.elrorio.inet.protocol.ChangePasswordRequest;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.net.URI;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;

public class ResetLostPasswordService extends AbstractManagerHandler
        implements ServerListener, LostPasswordRequest.Handler,
            ResetPasswordRequest.Handler, GetChallengeRequest.Handler {

    /**
     * This and the next three constants are assigned in the static initializer at the end of the
     * class, which runs after lookupStrings is built.
     */
    private static final String RESET_PASSWORD_PATTERN;
    private static final String DEFAULT_SUBJECT;
    private static final String DEFAULT_BODY;
    private static final String RESET_PASSWORD_PATH;
    /**
     * Passed as the sender in sendLostPasswordEmail.
     */
    private static final String PARAM_CHALLENGE = "";

    /**
     * Holds issued challenges by id, and is also the lock the lost-password and reset handlers
     * share.
     */
    private final ChallengeRepository repository;

    public ResetLostPasswordService(EventContext context, DataFile file) throws IOException {
        super(context);
        repository = new ChallengeRepository(file);
        // Events are bound only once the repository exists, so no handler can run against a null
        // repository.
        bindEvents();
    }

    @Override
    public void handle(DomainBusEvent event) {
        MftDomain domain = event.getDomain();
        domain.bind(LostPasswordRequest.class, this);
        domain.bind(ChangePasswordRequest.class, new PasswordChangeHandler(domain));
    }

    @Override
    public void handle(LostPasswordRequest request) {
        MftDomain domain = request.getDomain();
        Account account = request.getAccount();
        String scheme = request.getScheme();
        String host = request.getHost();
        int port = request.getPort();
        Date expirationDate = request.getExpirationDate();

        // The challenge is put before the email is sent and stored only after it. If sending or
        // storing throws anything, the challenge is removed, so a link that was never sent leaves
        // no entry, and the cause is wrapped onto the request.
        synchronized (repository) {
            Challenge challenge = createChallenge(domain, account, expirationDate);

            try {
                repository.put(challenge);
                sendLostPasswordEmail(domain, account.getEmailAddress(), scheme, host, port, challenge);
                repository.store();
                request.setHandled();
            } catch (Throwable e) {
                repository.remove(challenge.getId());
                request.setError(new Exception(e));
            }
        }
    }

    @Override
    public void handle(ResetPasswordRequest request) {
        Challenge challenge = request.getChallenge();
        String newPassword = request.getNewPassword();
        // The domain is resolved by the name saved in the challenge, outside the lock.
        MftDomain domain = new DomainLookup(eventContext, challenge.getDomain()).execute().getDomain();

        synchronized (repository ) {
            try {
                // If the change throws, the challenge is left unchanged and the exception is
                // returned on the request.
                new PasswordChange(domain, challenge.getLogin(), newPassword).execute();
                // After a successful change the expiry is moved to one hour from now, so a reset
                // at 10:15 gets 11:15, and the challenge is flagged used before it is put and
                // stored.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.HOUR_OF_DAY, 1);
                challenge.setExpirationDate(calendar.getTime());

                challenge.setUsed(true);
                repository.put(challenge);
                repository.store();
                request.setHandled();
            } catch (Exception e) {
                request.setError(e);
            }
        }
    }

    @Override
    public void handle(GetChallengeRequest request) {
        String id = request.getChallengeValue();
        // Reads without taking the repository lock, and hands on whatever get returns for an
        // unknown id.
        Challenge challenge = repository.get(id);
        request.setChallenge(challenge);
    }

    private void bindEvents() {
        // LostPasswordRequest is not bound here; each domain binds it in handle(DomainBusEvent).
        eventContext.bind(DomainCreatedEvent.class, this);
        eventContext.bind(GetChallengeRequest.class, this);
        eventContext.bind(ResetPasswordRequest.class, this);
    }

    private Challenge createChallenge(MftDomain domain, Account account, Date expirationDate) {
        // a random part keeps the challenge from being guessed from domain, login and time
        byte[] hash = new Hasher().hash(StringTools.encode(
               new StringBuffer().append(domain.getName()).append(account.getLogin()).append(System.currentTimeMillis()).append(new SecureRandom().nextLong()).toString(), lookupStrings[8]));
        // The hex of the hash becomes the challenge id, which the emailed link carries and
        // GetChallengeRequest looks up.
        String hex = HexFormat.formatData(hash, "");
        Challenge challenge = new Challenge(hex);
        challenge.setDomain(domain.getName());
        challenge.setLogin(account.getLogin());
        challenge.setExpirationDate(expirationDate);
        return challenge;
    }

    private void sendLostPasswordEmail(MftDomain domain, String email, String scheme, String host, int port, Challenge challenge) throws Throwable {
        EmailMessageBuilder builder = new EmailMessageBuilder(domain);
        // Subject and body each get a lookupStrings entry together with a default text.
        builder.setSubject(lookupStrings[3], DEFAULT_SUBJECT);
        builder.setBody(lookupStrings[2], DEFAULT_BODY);
        builder.setSender(PARAM_CHALLENGE);
        builder.setRecipient(email);

        // The link points to the reset path on the request's scheme, host and port, and its last
        // argument joins a lookupStrings prefix with the challenge id.
        URI uri = builder.buildUri(scheme, host, port, RESET_PASSWORD_PATH,
                new StringBuffer().append(lookupStrings[4]).append(challenge.getId()).toString());

        builder.setLink(RESET_PASSWORD_PATTERN, uri);

        EmailSender sender = new EmailSender(builder);
        // Any failure here reaches handle(LostPasswordRequest), which removes the challenge again.
        sender.send();
    }

    /**
     * Built at class load; entries 2, 3, 4 and 8 are read.
     */
    private static final String[] lookupStrings = {
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
    };

	/**
	 * Only a one-char input is XORed with 0x76 here; longer inputs are returned as plain char
	 * arrays.
	 */
	private static char[] toXorChars(String s) {
	    char c[] = s.toCharArray();
	    if (c.length == 1) {
	        c[0] ^= 0x76;
	    }
	    return c;
    }

	/**
	 * XORs each char in place with a key that repeats every five positions, so positions 0, 5 and
	 * 10 share a key, then interns the result.
	 */
	private static String decryptString(char[] x) {
		for (int i = 0, l = x.length; i < l; i++) {			
			x[i] ^= (
					  i % 5 == 0 ? 18 :
					  i % 5 == 1 ? 62 :
					  i % 5 == 2 ? 65 :
					  i % 5 == 3 ? 47 :
					  118
					);
		}
		return new String (x).intern ();
	}

    static {        
DEFAULT_SUBJECT = decryptString(toXorChars("")); RESET_PASSWORD_PATTERN = decryptString(toXorChars("")); DEFAULT_BODY = decryptString(toXorChars("")); RESET_PASSWORD_PATH = decryptString(toXorChars("")); 
    }
}
