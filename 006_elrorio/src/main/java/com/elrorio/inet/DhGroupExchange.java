package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

/**
 * The Diffie-Hellman group exchange (RFC 4419, "-sha1"): the client asks for a group of
 * min..n..max bits (KEX_DH_GEX_REQUEST), the server answers with the standard MODP group nearest to n
 * within the bounds (the JDK's precomputed safe primes: 1024..8192 bits), then the exchange runs as the
 * fixed-group one with the group's sizes, p and g in the exchange hash.
 * (002's DhGroupExchange of this name was the fixed-group exchange, which ServerApplication names Flags.)
 */
public class DhGroupExchange extends AbstractDhKeyExchange implements GroupExchangeRequest.Handler, NumericValueHandler {

    /**
     * Limits of GROUP_SIZES; the constructor's bounds only narrow which of these sizes may be
     * chosen.
     */
    public static final int MIN_GROUP_SIZE = 1024;
    public static final int MAX_GROUP_SIZE = 8192;

    /**
     * The only sizes ever offered; each group is generated once and then kept in GROUPS.
     */
    private static final int[] GROUP_SIZES = { 1024, 2048, 3072, 4096, 6144, 8192 };
    /**
     * Accessed only from the synchronized group(), so the class lock guards this plain HashMap.
     */
    private static final Map GROUPS = new HashMap();
    private static final String GROUP_OPTION = DhGroupExchange.class.getName() + ".group";

    private final int minimumSize;
    private final int maximumSize;

    public DhGroupExchange(int minimumSize, int maximumSize, String provider) {
        // The 2048-bit group is just the superclass default: answer() is always handed the p and g
        // negotiated for the session.
        super(TWO, group(2048).getP(), provider);
        this.minimumSize = minimumSize;
        this.maximumSize = maximumSize;
    }

    public int getMinimumSize() {
        return minimumSize;
    }

    public int getMaximumSize() {
        return maximumSize;
    }

    /** Registers the group-exchange codecs (instead of the fixed-group ones) and waits for the request. */
    public boolean handle(Session session) {
        // Swaps in the group-exchange codecs for this session before any group request can be
        // read.
        registerOptions(session, GroupExchangeCodecs.all());
        session.bind(GroupExchangeRequest.class, this);
        return true;
    }

    public void onGroupRequest(GroupExchangeRequest request) {
        Session session = request.getSession();
        try {
            int size = chooseSize(request.getMinimum(), request.getPreferred(), request.getMaximum());
            if (size < 0) {
                // 3 is the SSH disconnect reason for a failed key exchange; it is used for every
                // failure here.
                sendError(session, 3, "");
                return;
            }
            DHParameterSpec group = group(size);
            // The request is kept together with the group because the exchange hash needs min, n
            // and max exactly as the client sent them.
            session.setOption(GROUP_OPTION, new Object[] { request, group });
            // Bound only once a group has been sent, so a client value that arrives earlier is not
            // handled by this exchange.
            session.bind(NumericValueMessage.class, this);
            new GroupExchangeGroup(session, group.getP(), group.getG()).send();
        } catch (Throwable t) {
            logger.log(Level.WARNING, "", t);
            sendError(session, 3, "");
        } finally {
            // In finally, so only one group request per exchange is handled, whatever the outcome.
            session.unbind(GroupExchangeRequest.class, this);
            request.setHandled();
        }
    }

    public void onNumericValue(NumericValueMessage message) {
        Session session = message.getSession();
        try {
            Object[] state = (Object[]) session.getOption(GROUP_OPTION);
            GroupExchangeRequest request = (GroupExchangeRequest) state[0];
            DHParameterSpec group = (DHParameterSpec) state[1];
            BigInteger e = message.getValue();
            // A client value out of range for the chosen p ends the exchange before any hash is
            // computed.
            if (!isValidPublicValue(e, group.getP())) {
                sendError(session, 3, "");
                return;
            }
            // Exchange-hash order is fixed: min, n and max as uint32, then p and g as
            // length-prefixed byte strings.
            ByteArrayOutputStream groupData = new ByteArrayOutputStream();
            UnsignedInt.writeUInt(request.getMinimum(), groupData);
            UnsignedInt.writeUInt(request.getPreferred(), groupData);
            UnsignedInt.writeUInt(request.getMaximum(), groupData);
            // toByteArray gives two's complement, with a leading zero byte when the top bit is
            // set, which is the mpint form SSH expects.
            BytesCodec2.write(group.getP().toByteArray(), groupData);
            BytesCodec2.write(group.getG().toByteArray(), groupData);
            answer(session, e, group.getP(), group.getG(), groupData.toByteArray());
        } catch (Throwable t) {
            logger.log(Level.WARNING, "", t);
            sendError(session, 3, "");
        } finally {
            // The state is dropped in finally, so a repeated or late value finds no group and
            // fails.
            session.removeOption(GROUP_OPTION);
            session.unbind(NumericValueMessage.class, this);
            message.setHandled();
        }
    }

    /**
     * The group size for a request: the known size nearest to the preferred one that lies within the
     * client's bounds and this exchange's bounds; -1 when none does.
     */
    public int chooseSize(int min, int preferred, int max) {
        // Intersect the client's bounds with this exchange's; an empty range leaves best at -1.
        int low = Math.max(min, minimumSize);
        int high = Math.min(max, maximumSize);
        int best = -1;
        for (int i = 0; i < GROUP_SIZES.length; i++) {
            int size = GROUP_SIZES[i];
            if (size < low || size > high) {
                continue;
            }
            // Nearest to n wins, e.g. n 3000 picks 3072 (distance 72) over 2048 (952); on a tie
            // the larger one wins, so n 2560 picks 3072 over 2048.
            if (best < 0 || Math.abs(size - preferred) < Math.abs(best - preferred)
                    || (Math.abs(size - preferred) == Math.abs(best - preferred) && size > best)) {
                best = size;
            }
        }
        return best;
    }

    /** The standard MODP group of that size, from the JDK's DH parameter cache. */
    static synchronized DHParameterSpec group(int size) {
        // One cache entry per size for the life of the JVM.
        Integer key = new Integer(size);
        DHParameterSpec spec = (DHParameterSpec) GROUPS.get(key);
        if (spec == null) {
            try {
                // Only the parameters of the generated key pair are kept; the pair itself is
                // thrown away.
                KeyPairGenerator generator = KeyPairGenerator.getInstance("DH");
                generator.initialize(size);
                spec = ((DHPublicKey) generator.generateKeyPair().getPublic()).getParams();
            } catch (Exception e) {
                // A size the provider cannot serve: onGroupRequest catches this and disconnects,
                // while the constructor lets it propagate.
                throw new IllegalStateException(e);
            }
            GROUPS.put(key, spec);
        }
        return spec;
    }
}
