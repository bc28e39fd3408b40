/*
 * An event that asks handlers to look up a challenge for a given value. Handlers reached through
 * iterateHandlers receive the event via accept, and one of them answers by calling setChallenge.
 * fire then calls checkHandled and returns the event so the caller can read getChallenge.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class GetChallengeRequest extends Event {

    private String    challengeValue;
    private Challenge challenge;

    public GetChallengeRequest(EventContext eventContext, String challengeValue) {
        super(eventContext);
        Assert.isValidString(challengeValue);
        this.challengeValue = challengeValue;
    }

    public String getChallengeValue() {
        return challengeValue;
    }

    public Challenge getChallenge() {
        return challenge;
    }

    /**
     * Setting the challenge also marks the event handled, even when the value passed is null.
     */
    public void setChallenge(Challenge challenge) {
        this.challenge = challenge;
        setHandled();
    }

    public GetChallengeRequest fire() {
        iterateHandlers();
        checkHandled();
        return this;
    }

    protected void accept(EventHandler eventHandler) {
        ((GetChallengeRequest.Handler) eventHandler).handle(this);
    }

    interface Handler extends EventHandler {

        void handle(GetChallengeRequest getChallengeRequest);
    }
}
