/*
 * Shows four tabbed selection lists for the key exchange, cipher, MAC and compression algorithms
 * that the loaded SftpAlgorithms configuration supports. Get/set pairs read or preselect the
 * chosen names. The constructor loads all configurations, finds the algorithms entry by class, and
 * builds each list with a MinimumSelectionListener before adding it to the inherited tabs.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.SftpAlgorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ListPanel;
import com.elrorio.util.resources.StringResource;

class SftpAlgorithmsPanel extends AbstractDetailsPanel {

    /**
     * Class name used to find the algorithms configuration. It is built once at class
     * initialization, as are the tab title keys below.
     */
    private static final String algorithmsClassKey = decodeString(toXorChars(""));

    private static final String compressionTitleKey = decodeString(toXorChars(""));
    private static final String cipherTitleKey = decodeString(toXorChars(""));
    private static final String macTitleKey = decodeString(toXorChars(""));
    private static final String kexTitleKey = decodeString(toXorChars(""));

    /**
     * Cached Class for the lookup, filled on the first construction and reused afterwards.
     */
    static Class configurationClass;

    private final ListPanel kexPanel;
    private final ListPanel cipherPanel;
    private final ListPanel macPanel;
    private final ListPanel compressionPanel;

    /**
     * Any failure while loading configurations propagates as Throwable. If the found entry is not
     * an SftpAlgorithms, the cast throws ClassCastException, and a null result fails at the first
     * getSupportedKexes call with NullPointerException.
     */
    public SftpAlgorithmsPanel(EventContext context) throws Throwable {
        super(context);
        SftpAlgorithms algorithms = (SftpAlgorithms) new ConfigurationTask(this.context).loadConfigurations()
                .findConfiguration(configurationClass == null
                        ? (configurationClass = classForName(algorithmsClassKey))
                        : configurationClass);

        this.kexPanel = new ListPanel(this.context, algorithms.getSupportedKexes());
        new MinimumSelectionListener(kexPanel.getList(), this.context);

        this.cipherPanel = new ListPanel(this.context, algorithms.getSupportedCiphers());
        new MinimumSelectionListener(cipherPanel.getList(), this.context);

        this.macPanel = new ListPanel(this.context, algorithms.getSupportedMacs());
        new MinimumSelectionListener(macPanel.getList(), this.context);

        this.compressionPanel = new ListPanel(this.context, algorithms.getSupportedCompressions());
        new MinimumSelectionListener(compressionPanel.getList(), this.context);

        // Tabs are added in kex, cipher, MAC, compression order, each titled by the resource key
        // passed beside it.
        tabs.addTab(new StringResource(this.context, compressionTitleKey).toString(), kexPanel);
        tabs.addTab(new StringResource(this.context, cipherTitleKey).toString(), cipherPanel);
        tabs.addTab(new StringResource(this.context, macTitleKey).toString(), macPanel);
        tabs.addTab(new StringResource(this.context, kexTitleKey).toString(), compressionPanel);
    }

    /**
     * Each getter and setter delegates to the matching ListPanel.
     */
    public String[] getSelectedKexes() {
        return kexPanel.getSelectedElements();
    }

    public void setSelectedKexes(String[] values) {
        kexPanel.setSelectedElements(values);
    }

    public String[] getSelectedCiphers() {
        return cipherPanel.getSelectedElements();
    }

    public void setSelectedCiphers(String[] values) {
        cipherPanel.setSelectedElements(values);
    }

    public String[] getSelectedMacs() {
        return macPanel.getSelectedElements();
    }

    public void setSelectedMacs(String[] values) {
        macPanel.setSelectedElements(values);
    }

    public String[] getSelectedCompressions() {
        return compressionPanel.getSelectedElements();
    }

    public void setSelectedCompressions(String[] values) {
        compressionPanel.setSelectedElements(values);
    }

    // Loads a class by name, reporting a missing class as NoClassDefFoundError.
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // The cast is needed because initCause returns Throwable. The original exception stays
            // attached as the cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Single-character strings get an extra XOR on their only character.
    private static char[] toXorChars(String word) {
        char[] charArray = word.toCharArray();
        if (charArray.length == 1) {
            // A one-char input is XORed with 4 here and then with the index-0 key 55 in
            // decodeString.
            charArray[0] ^= 4;
        }
        return charArray;
    }

    // Reverses the XOR obfuscation applied to string constants.
    private static String decodeString(char[] encodedChars) {
        for (int j = 0; j < encodedChars.length; j++) {
            int enc;
            // The key is chosen by j % 5, so j = 9 lands in the default case and uses 4.
            switch (j % 5) {
                case 0:
                    enc = 55;
                    break;
                case 1:
                    enc = 28;
                    break;
                case 2:
                    enc = 52;
                    break;
                case 3:
                    enc = 110;
                    break;
                default:
                    enc = 4;
                    break;
            }
            encodedChars[j] = (char) (encodedChars[j] ^ enc);
        }
        // The array is changed in place. intern lets equal decoded constants share one instance.
        return new String(encodedChars).intern();
    }

}
