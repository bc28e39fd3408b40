/*
 * Loads the default service configurations and caches them in BuildFlags options, using the cached
 * array when it is present. loadConfigurations must run before getConfigurations or
 * findConfiguration return data. It runs the DefaultConfigurationsTask through the inherited task
 * runner only on a cache miss.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.BuildFlags;
import com.elrorio.inet.mft.management.DefaultConfigurationsTask;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.collections.ObjectFinder;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.resources.StringResource;

public final class ServiceDescriptorRequest extends BaseTaskRunner {

    private static final String title = decode(decodeChars(""));
    private static final String configOptionKey = decode(decodeChars(""));

    private Configuration[] configurations;

    public ServiceDescriptorRequest(EventContext context) {
        // The superclass holds this task, and loadConfigurations later reads its result through
        // operation.
        super(context, new StringResource(context, title).toString(), true, new DefaultConfigurationsTask(context));
    }

    public Configuration[] getConfigurations() {
        return configurations;
    }

    public Configuration findConfiguration(final Class clazz) {
        // Picks an element of configurations by class using ClassEqualityCriterion, so
        // loadConfigurations must have run first.
        return (Configuration)new ObjectFinder(
            new ClassEqualityCriterion(clazz)
        ).find(configurations);
    }

    public ServiceDescriptorRequest loadConfigurations() throws Throwable {
        // Clearing first means a failed run, where assertSuccess throws, leaves configurations
        // null rather than holding an old array.
        configurations = null;
        if (!restoreFromOptions()) {
            start();
            assertSuccess();
            // Read only after assertSuccess, so the task's result is used only when the run
            // succeeded.
            configurations = ((DefaultConfigurationsTask)operation).getConfigurations2();
            storeToOptions();
        }
        // Returning this allows chained calls such as loadConfigurations().findConfiguration(c).
        return this;
    }

    private boolean restoreFromOptions() {
        try {
            // A stored value of another type throws ClassCastException here, and it is not caught.
            Configuration[] configurations = (Configuration[])new BuildFlags(getEventContext()).getResponse()
                .getOptions().getOption(configOptionKey);
            if (configurations == null) {
                return false;
            } else {
                this.configurations = configurations;
                return true;
            }
        } catch (HandleException e) {
            // A failure to reach the options counts as a cache miss, so the task runs instead.
            return false;
        }
    }

    private void storeToOptions() {
        try {
            new BuildFlags(getEventContext()).getResponse()
                .getOptions().setOption(configOptionKey, configurations);
        } catch (HandleException e) {
            // A failed store is reported as an error event rather than thrown, so the loaded
            // configurations are still kept and returned.
            new ErrorEvent(eventContext, e).fire();
        }
    }

    // Decoding of the masked string constants of this class.
    private static char[] decodeChars(String s) {
        // Only a single-character input is altered, by one XOR before decode.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1c;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // The XOR key for each character is picked by its position modulo 5.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
