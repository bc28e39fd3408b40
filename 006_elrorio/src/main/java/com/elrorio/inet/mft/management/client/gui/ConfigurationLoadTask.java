/*
 * Supplies the set of default configurations, preferring a copy cached in the client session's
 * settings and otherwise fetching it through a long-running GetDefaultConfigurationsTask, then
 * caching what it fetched. Callers run load first; getConfigurations and findConfiguration read
 * the array it leaves.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.GetDefaultConfigurationsTask;
import com.elrorio.inet.mft.management.client.ClientSession;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.a.Finder;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.resources.StringResource;

public final class ConfigurationLoadTask extends ManagementLongTask {
    /**
     * Both keys come from xorBytes then xorToString at class load; TITLE_KEY names the task's
     * title resource, OPTIONS_KEY the settings entry holding the cached array.
     */
    private static final String TITLE_KEY = xorToString(xorBytes(""));
    private static final String OPTIONS_KEY = xorToString(xorBytes(""));
    /**
     * Null until load succeeds; load resets it to null first, so a failed fetch leaves no stale
     * result.
     */
    private Configuration[] configurations;

    public ConfigurationLoadTask(EventContext context) {
        // The operation handed to the superclass is later read back as operation and cast in load,
        // so it must stay a GetDefaultConfigurationsTask.
        super(context, new StringResource(context, TITLE_KEY).toString(), true, new GetDefaultConfigurationsTask(context));
    }

    public Configuration[] getConfigurations() {
        return configurations;
    }

    /**
     * Searches the loaded array with a class-equality criterion; call load before this.
     */
    public Configuration findConfiguration(Class configurationClass) {
        Finder finder = new Finder(new ClassEqualityCriterion(configurationClass));
        return (Configuration)finder.find(configurations);
    }

    public ConfigurationLoadTask load() throws Throwable {
        configurations = null;
        if(!loadFromOptions()) {
            // Only reached when no cached array exists or reading settings failed; assertSuccess
            // must pass before results are taken from the operation.
            start();
            assertSuccess();
            configurations = ((GetDefaultConfigurationsTask)operation).getConfigurations();
            // Caches the fetched array so the next load can skip the task.
            saveToOptions();
        }
        return this;
    }

    private boolean loadFromOptions() {
        try {
            ClientSession cs = new ClientSession(context);
            Configuration[] savedConfigurations = (Configuration[])cs.getModel().getSettings().
                    getOption(OPTIONS_KEY);
            if(savedConfigurations == null) {
                return false;
            }
            configurations = savedConfigurations;
            return true;
        } catch(HandleException e) {
            return false;
        }
    }

    private void saveToOptions() {
        try {
            ClientSession cs = new ClientSession(context);
            cs.getModel().getSettings().setOption(OPTIONS_KEY, configurations);
        } catch(HandleException e) {
            new ErrorEvent(context, e).fire();
        }
    }

    /**
     * Only a one-character input gets the extra XOR with 0x4e.
     */
    private static char[] xorBytes(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) chars[0] = (char)(chars[0] ^ 0x4e);
        return chars;
    }

    /**
     * XORs each char in place with a key cycling by index modulo 5 through 123, 58, 25, 13, 78,
     * then interns the result.
     */
    private static String xorToString(char[] chars) {
        for(int i = 0; i < chars.length; ++i) {
            switch(i % 5) {
            case 0:
                chars[i] = (char)(chars[i] ^ 123);
                break;
            case 1:
                chars[i] = (char)(chars[i] ^ 58);
                break;
            case 2:
                chars[i] = (char)(chars[i] ^ 25);
                break;
            case 3:
                chars[i] = (char)(chars[i] ^ 13);
                break;
            default:
                chars[i] = (char)(chars[i] ^ 78);
            }
        }

        return (new String(chars)).intern();
    }
}
