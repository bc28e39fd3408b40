/*
 * Holds the state of one connection's setup: the message codec and the packet codec built around
 * it, both identification strings, the two key-exchange init messages, the negotiated algorithms
 * and the session id. Callers store both init messages before calling initAlgorithms. They then
 * install the chosen algorithms per direction through readingAlgorithms and writingAlgorithms,
 * which pass them to the packet codec.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.IdentificationString;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Algorithms;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Compression;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Encryption;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Mac;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexInit;
import com.elrorio.util.ArgChecks;

public class Session {

    public final MessageCodec messageCodec;
    public final PacketCodec packetCodec;
    public final IdentificationString clientIdentificationString;
    public final IdentificationString serverIdentificationString;

    /**
     * Public and set from outside; initAlgorithms reads both of them.
     */
    public SshMsgKexInit clientKexInitMessage;
    public SshMsgKexInit serverKexInitMessage;
    public Algorithms algorithms;
    /**
     * Set once through initSessionId and then kept for the rest of the session.
     */
    public byte[] sessionId;

    public Session(MessageCodec messageCodec, IdentificationString clientIdentificationString, IdentificationString serverIdentificationString) {
        ArgChecks.checkNotNull(messageCodec);

        this.messageCodec = messageCodec;
        // The packet codec wraps the same message codec instance exposed here.
        this.packetCodec = new PacketCodec(this.messageCodec);
        ArgChecks.checkNotNull(clientIdentificationString);

        this.clientIdentificationString = clientIdentificationString;
        ArgChecks.checkNotNull(serverIdentificationString);

        this.serverIdentificationString = serverIdentificationString;
    }

    public void initSessionId(byte[] sessionId) {
        // Only the first non-null id is kept and later calls are ignored; passing null leaves it
        // unset for the next call.
        if (this.sessionId != null) {
            return;
        }

        this.sessionId = sessionId;
    }

    public void initAlgorithms() throws Exception {
        // Needs clientKexInitMessage and serverKexInitMessage to be set beforehand.
        this.algorithms = Algorithms.algorithmsFor(this.clientKexInitMessage, this.serverKexInitMessage);
    }

    /**
     * Each setter rejects a null argument, so a null after the first one leaves the earlier
     * settings already applied.
     */
    public void readingAlgorithms(Encryption encryption, Mac mac, Compression compression) {
        this.packetCodec.readingEncryption(encryption);
        this.packetCodec.readingMac(mac);
        this.packetCodec.readingCompression(compression);
    }

    public void writingAlgorithms(Encryption encryption, Mac mac, Compression compression) {
        this.packetCodec.writingEncryption(encryption);
        this.packetCodec.writingMac(mac);
        this.packetCodec.writingCompression(compression);
    }
}
