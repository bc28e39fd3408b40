/*
 * Runs the server side of one fixed-group Diffie-Hellman exchange. afterAccept binds the session's
 * NumericValueMessage to this object. The client's value e is checked against the modulus, then
 * either answered by answer() with the modulus and generator, or refused with error 3.
 */
package com.elrorio.inet;

import java.math.BigInteger;
import java.util.logging.Level;

/**
 * The fixed-group Diffie-Hellman key exchange (SSH_MSG_KEXDH_INIT 30 / SSH_MSG_KEXDH_REPLY 31) over
 * the group of AbstractDhKeyExchange (generator 2, its prime): the second key exchange ServerApplication
 * offers beside DhGroupExchange.
 */
public class Flags extends AbstractDhKeyExchange implements NumericValueHandler {

    public Flags() {
        this(null);
    }

    public Flags(String provider) {
        super(TWO, prime, provider);
    }

    protected void afterAccept(Session session) {
        session.bind(NumericValueMessage.class, this);
    }

    public void onNumericValue(NumericValueMessage message) {
        Session session = message.getSession();
        try {
            BigInteger e = message.getValue();
            if (!isValidPublicValue(e, modulus)) {
                logger.log(Level.WARNING, "");
                sendError(session, 3, "");
                return;
            }
            answer(session, e, modulus, generator, new byte[0]);
        } catch (Throwable t) {
            logger.log(Level.WARNING, "", t);
            sendError(session, 3, "");
        } finally {
            // Because the unbind sits in finally, only the first value per binding is handled,
            // whether it was accepted, rejected or failed.
            session.unbind(NumericValueMessage.class, this);
            message.setHandled();
        }
    }
}
