package com.elrorio.inet.mft.management.client.gui;


import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;

/**
 * Supplies SFTP service panels and SFTP service information for the events it is bound to.
 */
public class SftpServiceHandler implements EventResultHandler, FieldEventHandler, ClientEventHandler {
    private final EventContext context;

    /**
     * Construct an instance;
     * @param context   The context
     */
    public SftpServiceHandler(final EventContext context) {
        Assert.notNull(context);
        this.context = context;
        context.bind(sftpEventType != null ? sftpEventType : (sftpEventType = loadClass(strings[2])), this);
        context.bind(serviceEventType != null ? serviceEventType : (serviceEventType = loadClass(strings[0])), this);
        context.bind(certEventType != null ? certEventType : (certEventType = loadClass(strings[1])), this);
    }

    /**
     * Sets an SFTP service panel on the event when the descriptor is an SFTP one and key aliases exist.
     * Errors are reported through an <code>ErrorEvent</code>.
     * @param   serviceEvent    The event.
     */
    public void handleResult(final ServiceEvent2 serviceEvent) {
        ServiceDescriptor serviceDescriptor;
        serviceDescriptor = serviceEvent.getDescriptor();
        try {
            if (serviceDescriptor instanceof SftpServiceDescriptor) {
                String[] account_aliases;
                account_aliases = getAliases2();
                if (account_aliases.length > 0) {
                    serviceEvent.setPanel(new SftpServicePanel(context, account_aliases,
                            (SftpServiceDescriptor) serviceDescriptor));
                }
            }
        } catch (Throwable x) {
            new ErrorEvent(context, x, true).fire();
        }
    }

    /**
     * Sets SFTP service information as the response when the descriptor is an SFTP one.
     * @param   event   The event.
     */
    public void handle(final ServiceEvent event) {
        ServiceDescriptor serviceDescriptor;
        serviceDescriptor = event.getServiceDescriptor();
        if (serviceDescriptor instanceof SftpServiceDescriptor) {
            event.setResponse(new SftpServiceInfo((SftpServiceDescriptor) serviceDescriptor));
        }
    }

    /**
     * Handle the specific <code>ResultEvent</code>.
     * @param   event   The <code>ResultEvent</code>.
     */
    public void onEvent(final ResultEvent event) {
        Class type;                     // of the ResultEvent.
        type = event.getType();
        try {
            String[] accounts;
            if ((serviceTypeClass != null ? serviceTypeClass : (serviceTypeClass = loadClass(strings[3]))).equals(type)) {
                accounts = getAliases2();
                if (accounts.length > 0) {
                    event.addResult(new SftpServicePanel(context, accounts));
                }
            }
        } catch (Throwable x) {
            new ErrorEvent(context, x, true).fire();
        }
    }

    private String[] getAliases2() {
        Throwable error;
        try {
            return ((AccountSources.load(context)).getKeyPairMap()).getAliases();
        } catch (Throwable x) {
            error = x;
        }
        new ErrorEvent(context, error, true).fire();
        return new String[0];
    }

    private static final String serviceName;
    private static final String sftpAdminName;
    static Class sftpEventType;
    static Class serviceEventType;
    static Class certEventType;
    static Class serviceTypeClass;

    private static final String[] strings;

    static {
        serviceName = fromXorChars(toXorChars(""));
        sftpAdminName = fromXorChars(toXorChars(""));
        strings = new String[]{
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
        };
    }

    /**
     * Return the corresponding <code>Class</code> for the given <code>String</code>.
     * @param   s       The name of the <code>Class</code>.
     * @return          The <code>Class</code>.
     * @throws          <code>NoClassDefFoundError</code> repackaging
     *                  <code>ClassNotFoundException</code> on error.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classNotFoundException) {
            throw (NoClassDefFoundError)
                    (new NoClassDefFoundError()).initCause(classNotFoundException);
        }
    }

    private static char[] toXorChars(String str) {
        final char[] cs;

        cs = str.toCharArray();
        if (cs.length == 1)    // no pattern: change the character a bit
            cs[0] ^= 27;
        return cs;
    }

    private static String fromXorChars(char[] carray) {
        int i;
        int len;
        char xor = 0;
        for (i = 0, len = carray.length; i < len; i++) {
            switch (i % 5) {
                case 0:  xor = 42; break;
                case 1:  xor = 81; break;
                case 2:  xor = 119; break;
                case 3:  xor = 119; break;
                default: xor = 27; break;
            }
            carray[i] ^= xor;
        }
        return (new String(carray)).intern();
    }

}
