/*
 * Shows the supported SFTP kex, cipher, MAC and compression algorithms as four selectable lists,
 * each on its own tab. The supported values come from the SftpAlgorithms entry found by class in
 * the loaded configuration. Each getter and setter pair reads or replaces the selection of one
 * list. Construction fails with whatever the configuration load throws, or with
 * NoClassDefFoundError when the configuration class cannot be resolved.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.SftpAlgorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ListPanel;
import com.elrorio.util.resources.StringResource;

class SftpAlgorithmsPanel extends BaseTabPanel {

    private static final String kexTabTitle =
            decrypt(toKeyChars(""));
    private static final String cipherTabTitle =
            decrypt(toKeyChars(""));
    private static final String macTabTitle =
            decrypt(toKeyChars(""));
    private static final String compressionTabTitle =
            decrypt(toKeyChars(""));

    private static final String algorithmsClassName =
            decrypt(toKeyChars(""));

    private final ListPanel kexList;
    private final ListPanel cipherList;
    private final ListPanel macList;
    private final ListPanel compressionList;

    public SftpAlgorithmsPanel(EventContext context) throws Throwable {
        super(context);
        // The configuration class is resolved by name once and cached in sftpAlgorithmsClass. The
        // found entry is cast to SftpAlgorithms, so an entry of another type fails here and a null
        // result fails at the first getSupported call, before any tab is added.
        SftpAlgorithms algorithms =
                (SftpAlgorithms) new ConfigurationLoadTask(this.context).load()
                        .findConfiguration(sftpAlgorithmsClass == null ? (sftpAlgorithmsClass = loadClass(algorithmsClassName)) : sftpAlgorithmsClass);
        kexList = new ListPanel(this.context, algorithms.getSupportedKexes());
        cipherList = new ListPanel(this.context, algorithms.getSupportedCiphers());
        macList = new ListPanel(this.context, algorithms.getSupportedMacs());
        compressionList = new ListPanel(this.context, algorithms.getSupportedCompressions());
        // Tab order is fixed as kex, cipher, MAC, compression. Titles are resolved through
        // StringResource in the panel's context.
        tabs.addTab(new StringResource(this.context, kexTabTitle).toString(), kexList);
        tabs.addTab(new StringResource(this.context, cipherTabTitle).toString(), cipherList);
        tabs.addTab(new StringResource(this.context, macTabTitle).toString(), macList);
        tabs.addTab(new StringResource(this.context, compressionTabTitle).toString(), compressionList);
    }

    /**
     * Each getter returns the current selection of its own list, and each setter replaces it. The
     * four lists do not affect one another.
     */
    public String[] getSelectedKexes() {
        return kexList.getSelectedElements();
    }

    public void setSelectedKexes(String[] selectedKexes) {
        kexList.setSelectedElements(selectedKexes);
    }

    public String[] getSelectedCiphers() {
        return cipherList.getSelectedElements();
    }

    public void setSelectedCiphers(String[] selectedCiphers) {
        cipherList.setSelectedElements(selectedCiphers);
    }

    public String[] getSelectedMacs() {
        return macList.getSelectedElements();
    }

    public void setSelectedMacs(String[] selectedMacs) {
        macList.setSelectedElements(selectedMacs);
    }

    public String[] getSelectedCompressions() {
        return compressionList.getSelectedElements();
    }

    public void setSelectedCompressions(String[] selectedCompressions) {
        compressionList.setSelectedElements(selectedCompressions);
    }

    /**
     * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError that
     * keeps the original exception as its cause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Turns the stored text into a mutable char array. A one-character input is additionally XORed
     * with 5 before decoding.
     */
    private static char[] toKeyChars(String encrypted) {
        char[] chars = encrypted.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 5);
        }
        return chars;
    }

    /**
     * Decodes in place by XORing each char with a key chosen by its position modulo 5, then
     * returns the interned string.
     */
    private static String decrypt(char[] chars) {
        for (int index = 0, length = chars.length; index < length; index++) {
            switch (index % 5) {
                case 0:
                    chars[index] ^= 'S';
                    break;
                case 1:
                    chars[index] ^= 'V';
                    break;
                case 2:
                    chars[index] ^= '~';
                    break;
                case 3:
                    chars[index] ^= 11;
                    break;
                case 4:
                    chars[index] ^= 5;
            }
        }
        return new String(chars).intern();
    }

    /**
     * Cache for the resolved configuration class, filled by the first constructor call.
     */
    static Class sftpAlgorithmsClass;
}
