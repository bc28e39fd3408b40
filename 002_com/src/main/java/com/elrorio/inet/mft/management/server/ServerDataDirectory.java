/*
 * Wraps one directory below a domain's directory and reads and writes serialized objects there
 * through a DataFileFactory. open asks a ConnectTask for the domain's directory, optionally
 * creates the named child, and returns an instance. The typed read and write methods all go
 * through readObject and writeObject with two fixed file names: one for the configuration, and one
 * shared by single and array service descriptors.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFileFactory;

import java.io.File;
import java.io.IOException;

public class ServerDataDirectory {

    protected static final String configFileName = unmask(toMaskedChars(""));
    protected static final String serviceFileName = unmask(toMaskedChars(""));

    private static final String mkdirErrorPrefix = unmask(toMaskedChars(""));

    private final File directory;
    private final DataFileFactory factory;

    public static ServerDataDirectory open(EventContext context, MftDomain domain, String rootDirectoryName, DataFileFactory dataFileFactory, boolean create) throws IOException {
        try {
            File domainDirectory =
                    new ConnectTask(
                            context, domain).execute().getDirectory();

            final File directory = new File(domainDirectory, rootDirectoryName);
            // mkdir creates only the last level, so domainDirectory must already exist. With
            // create false, a missing directory is not an error, and the returned instance points
            // at a nonexistent path.
            if ( (!directory.isDirectory()) && (create) ) {
                if (!directory.mkdir()) {
                    throw new IOException(mkdirErrorPrefix + directory.getAbsolutePath());
                }
            }

            return new ServerDataDirectory(directory, dataFileFactory);
        } catch (Exception e) {
            // Every failure, including the mkdir IOException above, is rethrown as a new
            // IOException that holds only the message, without the original as cause.
            throw new IOException(e.getMessage());
        }
    }

    public ServerDataDirectory(File directory, DataFileFactory dataFileFactory) {
        Assert.notNull(directory);
        this.directory = directory;

        Assert.notNull(dataFileFactory);
        this.factory = dataFileFactory;
    }

    public File getDirectory() {
        return directory;
    }

    public File getServiceFile() {
        return new File(directory, serviceFileName);
    }

    public File getConfigFile() {
        return new File(directory, configFileName);
    }

    public void writeObject(Object object, String filename) throws IOException {
        factory.create(
                new File(directory, filename).getPath()).write(object);
    }

    public Object readObject(String filename, boolean required) throws IOException {
        File file = new File(directory, filename);
        // When required is false, a missing file yields null, which the typed readers below rely
        // on; when required is true, the read is attempted whether or not the file exists.
        if (file.exists() || required) {
            return factory.create(file.getPath()).read();
        } else {
            return null;
        }
    }

    public void writeConfiguration(Configuration configuration) throws IOException {
        writeObject(configuration, configFileName);
    }

    public Configuration readConfiguration() throws IOException {
        // Returns null when no configuration file exists yet.
        return (Configuration)readObject(configFileName, false);
    }

    public void writeServiceDescriptor(ServiceDescriptor descriptor) throws IOException {
        // Shares serviceFileName with writeServiceDescriptors, so the file holds either one
        // descriptor or an array; reading it back with the other reader fails on the cast with
        // ClassCastException.
        writeObject(descriptor, serviceFileName);
    }

    public ServiceDescriptor readServiceDescriptor() throws IOException {
        return (ServiceDescriptor)readObject(serviceFileName, false);
    }

    public void writeServiceDescriptors(ServiceDescriptor[] descriptors) throws IOException {
        writeObject(descriptors, serviceFileName);
    }

    public ServiceDescriptor[] readServiceDescriptors() throws IOException {
        // Returns null when the file is absent, because readObject is called with required false.
        return (ServiceDescriptor[])readObject(serviceFileName, false);
    }

    public void deleteAll() {
        // Passes true to FileTools.delete; the object keeps its directory path afterwards.
        FileTools.delete(directory, true);
    }

    private static char[] toMaskedChars(String text) {
        char maskedText[] = text.toCharArray();
        // A one-character input gets an extra XOR here before unmask.
        if (maskedText.length == 1)
            maskedText[0] ^= 0x41;
        return maskedText;
    }

    // Reverses the repeating five-key XOR applied to the string constants.
    private static String unmask(char maskedChars[]) {
        char unmaskedChars[] = maskedChars;
        for (int i = 0; i < unmaskedChars.length; i++) {
            char c = unmaskedChars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 100;
                    break;

                case 1:
                    key = 19;
                    break;

                case 2:
                    key = 25;
                    break;

                case 3:
                    key = 75;
                    break;

                default:
                    key = 65;
                    break;
            }
            unmaskedChars[i] = (char) (c ^ key);
        }

        return (new String(unmaskedChars)).intern();
    }
}
