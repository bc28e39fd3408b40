/*
 * Shows one check box for the verbose flag of a LogConfiguration and builds a new LogConfiguration
 * from its state. The constructor first finds the current configuration, taking it from the
 * supplied array by class and otherwise loading it through ConfigurationLoadTask, and fails with
 * an exception if neither yields one. It then labels the box from a string resource, lays it out
 * and copies the found verbose value into it. updateConfiguration replaces the held configuration
 * with what buildConfiguration produces, and refreshCheckBox pushes the held value back into the
 * box.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.a.Finder;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.resources.StringResource;

import javax.swing.JCheckBox;

/**
 * <p />
 * <b>Description:</b>
 * <i>Panel for editing the log configuration.</i>
 */
class LogConfigurationPanel extends StandardPanel {

    /**
     * Resource key for the check box label, resolved in initLabel.
     */
    private static final String labelKey = decodeString(xorChars(""));

    private final EventContext eventContext;
    /**
     * Not final because updateConfiguration overwrites it; refreshCheckBox reads it.
     */
    private LogConfiguration logConfiguration;
    private final JCheckBox verboseCheckBox;

    /**
     * Entry 0 names the configuration class searched for, entry 1 is the message of the exception
     * thrown when none is found, entry 2 is what toString returns.
     */
    private static final String[] encodedStrings = {
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars(""))
    };

    public LogConfigurationPanel(EventContext eventContext, Configuration[] configurations) throws Throwable {
        super();

        Assert.notNull(eventContext);

        this.eventContext = eventContext;
        // Runs before any widget exists and may throw, so construction stops without a panel when
        // no configuration can be found.
        this.logConfiguration = findConfiguration(configurations);

        verboseCheckBox = new JCheckBox();
        // This default shows only until refreshCheckBox at the end of the constructor replaces it
        // with the found value.
        verboseCheckBox.setSelected(true);

        // Both init steps use the check box, so they must follow its creation; refreshCheckBox
        // comes last so the stored value overrides the default.
        initLabel();
        initLayout();

        refreshCheckBox();
    }

    /**
     * Returns null when isInputValid fails; as written isInputValid returns true, so a
     * configuration is always built from the box.
     */
    public LogConfiguration buildConfiguration() {
        if (!isInputValid()) {
            return null;
        }
        return new LogConfiguration(verboseCheckBox.isSelected());
    }

    /**
     * The only place the held configuration changes after construction; call refreshCheckBox
     * afterwards to show it.
     */
    public void updateConfiguration() {
        logConfiguration = buildConfiguration();
    }

    public void refreshCheckBox() {
        verboseCheckBox.setSelected(logConfiguration.getVerbose());
    }

    public boolean isInputValid() {
        return true;
    }

    public String toString() {
        return encodedStrings[2];
    }

    private LogConfiguration findConfiguration(Configuration[] configurations) throws Throwable {
        // Searches the caller's array first; only when that yields null does it load
        // configurations through ConfigurationLoadTask, and both lookups share the same cached
        // class.
        LogConfiguration logConfigurationResult = (LogConfiguration) new Finder(new ClassEqualityCriterion(logConfigurationClass == null ? (logConfigurationClass = loadClass(encodedStrings[0])) : logConfigurationClass)).find(configurations);
        if (logConfigurationResult == null) {
            logConfigurationResult = (LogConfiguration) new ConfigurationLoadTask(eventContext).load().findConfiguration(logConfigurationClass == null ? (logConfigurationClass = loadClass(encodedStrings[0])) : logConfigurationClass);
        }

        // Checked after the fallback, so this exception means both sources came up empty.
        if (logConfigurationResult == null) {
            throw new Exception(encodedStrings[1]);
        }

        return logConfigurationResult;
    }

    private void initLabel() {
        verboseCheckBox.setText(new StringResource(eventContext, labelKey).toString());
    }

    private void initLayout() {
        // The box is added before finish() and the empty border is set after it.
        addCheckBox(verboseCheckBox);
        finish();
        useEmptyBorder();
    }
    // Lazily resolved class, cached after the first lookup
    static Class logConfigurationClass;
    /**
     * Same lookup as in the other listeners: a missing class becomes NoClassDefFoundError,
     * rethrown unchecked through sneakyThrow.
     */
    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable x) {
            throw sneakyThrow(x);
        }
    }
    // Restores an encoded string by XOR-ing each character with a rotating key
    private static final String decodeString(final char[] encoded) {
        final int length = encoded.length;
        final char[] decoded = encoded;
        for (int decodeCounter = 0; decodeCounter < length; ++decodeCounter) {
            final char[] array = decoded;
            final int index = decodeCounter;
            final int key;
            switch (decodeCounter % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 57;
                    break;
            }
            array[index] ^= (char) key;
        }
        return new String(decoded).intern();
    }
    private static final char[] xorChars(final String input) {
        final char[] encoded = input.toCharArray();
        if (encoded.length == 1) {
            encoded[0] ^= 57;
        }
        return encoded;
    }
    /**
     * Throws any Throwable unchecked through an erased cast; the return type only lets callers
     * write throw sneakyThrow(x).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
        throw (T)t;
    }
}
