package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

/**
 * Holds service info.
 *
 */
class FtpServiceInfo implements ServiceInfo {

    private final FtpServiceDescriptor descriptor;
    private static final String[] ENCODED_NAMES = new String[]{
        decodeString(decodeChars("")), decodeString(decodeChars(""))
    };

    /**
     * Creates FtpServiceInfo.
     *
     * @param descriptor Descriptor containing service information.
     */
    public FtpServiceInfo(FtpServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    /**
     * Gets the type of service.
     *
     * @return Service type
     */
    public String getFirstColumnValue() {
        return new StringBuffer().append(ENCODED_NAMES[1]).append(descriptor.getType()).toString();
    }

    /**
     * Gets the host where service is bound.
     *
     * @return Host bound
     */
    public String getSecondColumnValue() {
        return descriptor.getHost();
    }

    /**
     * Gets the port where service is bound.
     *
     * @return Port bound
     */
    public String getThirdColumnValue() {
        return Integer.toString(descriptor.getPort());
    }

    /**
     * Gets key file information (always blank).
     *
     * @return Blank string
     */
    public String getFourthColumnValue() {
        return "";
    }

    /**
     * Gets the service descriptor.
     *
     * @return Service descriptor
     */
    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Queries matching of key alias names.
     *
     * @param alias Possible alias to match
     * @return True if alias matches
     */
    public boolean matches(String alias) {
        return (!descriptor.getType().equals(ENCODED_NAMES[0])) && alias.equals(descriptor.getKeyAlias());
    }

    /**
     * Queries matching of binding.
     *
     * @param host Binding host
     * @param port Binding port
     * @return True if host,port matches
     */
    public boolean hasAddress(String host, int port) {
        return InetTools.sameBinding(host, port, descriptor.getHost(), descriptor.getPort());
    }

    private static char[] decodeChars(String encoded) {
        char[] value = encoded.toCharArray();
        if (value.length == 1) {
            value[0] = (char) (((char) value[0]) ^ 0x7c);
        }
        return value;
    }

    private static String decodeString(char[] values) {
        for (int i = 0, n = values.length; i < n; i += 1) {
            char c;
            switch (i % 5) {
                case 0:
                    c = 'q';
                    break;
                case 1:
                    c = '(';
                    break;
                case 2:
                    c = '\r';
                    break;
                case 3:
                    c = 'J';
                    break;
                default:
                    c = '|';
                    break;
            }
            values[i] = (char) (((char) values[i]) ^ c);
        }
        return new String(values).intern();
    }


}
