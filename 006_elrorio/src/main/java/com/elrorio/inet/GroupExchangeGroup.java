/*
 * Carries the prime and generator of an RFC 4419 group; both must be non-null, and accept hands
 * the message to no handler.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.math.BigInteger;

/** SSH_MSG_KEX_DH_GEX_GROUP (31): the safe prime p and generator g the server chose. */
public final class GroupExchangeGroup extends Command {

    private final BigInteger prime;
    private final BigInteger generator;

    public GroupExchangeGroup(Session session, BigInteger prime, BigInteger generator) {
        super(session);
        Assert.notNull(prime);
        Assert.notNull(generator);
        this.prime = prime;
        this.generator = generator;
    }

    public BigInteger getPrime() {
        return prime;
    }

    public BigInteger getGenerator() {
        return generator;
    }

    public String getName() {
        return "KEX_DH_GEX_GROUP";
    }

    public String getParametersString() {
        // Logs the prime by its size rather than its value: a 2048-bit prime with generator 2
        // gives "bits=2048 g=2".
        return "bits=" + prime.bitLength() + " g=" + generator;
    }

    protected void accept(EventHandler handler) {
        // sent by the server only
    }
}
