package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.collections.ObjectFinder;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.resources.StringResource;

import javax.swing.JCheckBox;

class LogConfigurationPanel extends StandardPanel {

    static Class classCache;
    private static final String[] messages;
    private static final String labelKey;
    private final EventContext eventContext;
    private LogConfiguration logConfiguration;
    private final JCheckBox verboseCheckBox;

    public LogConfigurationPanel(EventContext context, Configuration[] configurations) throws Throwable {
        Assert.notNull(context);
        this.eventContext = context;
        this.logConfiguration = findConfiguration(configurations);
        this.verboseCheckBox = new JCheckBox();
        this.verboseCheckBox.setSelected(true);

        updateLabel();
        layoutCheckBox();
        loadIntoView();
    }

    public LogConfiguration buildConfiguration() {
        if (!isInputValid()) {
            return null;
        }
        return new LogConfiguration(verboseCheckBox.isSelected());
    }

    public void saveFromView() {
        this.logConfiguration = buildConfiguration();
    }

    public void loadIntoView() {
        verboseCheckBox.setSelected(logConfiguration.getVerbose());
    }

    public boolean isInputValid() {
        return true;
    }

    public String toString() {
        return messages[0];
    }

    private LogConfiguration findConfiguration(Configuration[] configurations) throws Throwable {
        LogConfiguration config = (LogConfiguration) new ObjectFinder(
                new ClassEqualityCriterion(classCache == null ? (classCache = loadClass(messages[1])) : classCache)).find(configurations);
        if (config == null) {
            config = (LogConfiguration) new ServiceDescriptorRequest(eventContext).loadConfigurations().findConfiguration(
                    classCache == null ? (classCache = loadClass(messages[1])) : classCache);
        }
        if (config == null) {
            throw new Exception(messages[2]);
        }
        return config;
    }

    private void updateLabel() {
        verboseCheckBox.setText(new StringResource(eventContext, labelKey).toString());
    }

    private void layoutCheckBox() {
        addCheckBox(verboseCheckBox);
        finish();
        useEmptyBorder();
    }

    static Class loadClass(String n) {
        try {
            return Class.forName(n);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }
    // XOR decoding of the string constants

    private static String xorDecode(char[] s) {
        char[] result = new char[s.length];

        for(int i = 0; i < s.length; i++) {
            int key;

            switch(i % 5) {
                case 0:
                    key = 'y';
                    break;
                case 1:
                    key = 'U';
                    break;
                case 2:
                    key = '+';
                    break;
                case 3:
                    key = '\u0002';
                    break;
                default:
                    key = ':';
            }

            result[i] = (char)(s[i] ^ key);
        }

        return new String(result).intern();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= ':';
        }
        return chars;
    }

    static {
        labelKey = xorDecode(toXorChars(""));
        messages = new String[]{
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
        };
    }
}
