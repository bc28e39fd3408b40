/*
 * Lists the SSH algorithm names offered in four groups: key exchange, ciphers, MACs and
 * compression. Each setter requires a non-empty array, and the constructors funnel through those
 * setters. The getters substitute a fresh empty array for an unset group. Copying by constructor
 * shares the source's arrays rather than duplicating them.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class SftpAlgorithms implements Configuration
{
    private String[] supportedKexes;
    private String[] supportedCiphers;
    private String[] supportedMacs;
    private String[] supportedCompressions;


    /**
     * Setters run in the order kex, cipher, MAC, compression, so an empty key-exchange list is
     * reported first.
     */
    public SftpAlgorithms(String[] supportedKexes, String[] supportedCiphers, String[] supportedMacs, String[] supportedCompressions)
    {
        setSupportedKexes(supportedKexes);
        setSupportedCiphers(supportedCiphers);
        setSupportedMacs(supportedMacs);
        setSupportedCompressions(supportedCompressions);
    }

    /**
     * Passes the source's arrays straight through, so both instances share them. A source built
     * with no arguments hands over empty arrays, which the setters then reject, so such a source
     * cannot be copied.
     */
    public SftpAlgorithms(SftpAlgorithms descriptor)
    {
        this(descriptor.getSupportedKexes(), descriptor.getSupportedCiphers(), descriptor.getSupportedMacs(), descriptor.getSupportedCompressions());
    }

    /**
     * Leaves every group null, which the getters report as empty arrays.
     */
    public SftpAlgorithms()
    {
    }

    public String[] getSupportedKexes()
    {
        // A null group yields a new zero-length array on each call. Otherwise the stored array is
        // returned by reference.
        return supportedKexes != null ? supportedKexes : new String[0];
    }

    public void setSupportedKexes(String[] supportedKexes)
    {
        // Reading length first means a null argument fails with a NullPointerException before
        // Assert runs. An empty array fails the check that length is greater than zero.
        Assert.greater(supportedKexes.length, 0L, strings);

        this.supportedKexes = supportedKexes;
    }

    public String[] getSupportedCiphers()
    {
        return supportedCiphers != null ? supportedCiphers : new String[0];
    }

    public void setSupportedCiphers(String[] supportedCiphers)
    {
        // Same rule as the key-exchange setter: non-null and at least one name.
        Assert.greater(supportedCiphers.length, 0L, strings);

        this.supportedCiphers = supportedCiphers;
    }

    public String[] getSupportedMacs()
    {
        return supportedMacs != null ? supportedMacs : new String[0];
    }

    public void setSupportedMacs(String[] supportedMacs)
    {
        // Same non-empty requirement, with the same message entry as the other three setters.
        Assert.greater(supportedMacs.length, 0L, strings);

        this.supportedMacs = supportedMacs;
    }

    public String[] getSupportedCompressions()
    {
        return supportedCompressions != null ? supportedCompressions : new String[0];
    }

    public void setSupportedCompressions(String[] supportedCompressions)
    {
        // Even compression needs one entry, so an empty list cannot be stored through this setter.
        Assert.greater(supportedCompressions.length, 0L, strings);

        this.supportedCompressions = supportedCompressions;
    }

    private static final String strings = decodeString(toCharBuffer(""));
    
    private static char[] toCharBuffer(String s) {
        char[] buf = s.toCharArray();
        if (buf.length == 1) buf[0] ^= (char) 25;
        return buf;
    }

    private static String decodeString(char[] buf) {
        for (int i = 0, length = buf.length; length > i; i++)
            switch (i%5) {
            case 0: buf[i] ^= (char) 64; break;
            case 1: buf[i] ^= (char) 90; break;
            case 2: buf[i] ^= (char) 117; break;
            case 3: buf[i] ^= (char) 25; break;
            default: buf[i] ^= (char) 25; break;
        }
        return new String(buf).intern();
    }
}
