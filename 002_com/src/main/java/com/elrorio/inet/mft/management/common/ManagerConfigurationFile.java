/*
 * Stores a ManagerConfiguration as a properties file and reads it back, mapping each of the five
 * settings to a fixed key. A write turns the configuration into properties and hands them to the
 * underlying PropertiesFile; a read reverses this and supplies defaults for missing keys. Only the
 * password key is passed to PropertiesFile for encryption, through one Blowfish StringCrypter that
 * the static initializer builds when the class loads. With a FileResourceManager the file goes
 * through a TransactedFileSource; without one it uses a plain FileSource.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.util.DataProperties;
import com.elrorio.util.StringTools;
import com.elrorio.util.crypto.StringCrypter;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.serialization.PropertiesFile;
import com.elrorio.util.serialization.TransactedFileSource;

import java.io.IOException;
import java.util.Properties;

import org.apache.commons.transaction.file.FileResourceManager;

public class ManagerConfigurationFile
    implements DataFile
{

    /**
     * Every read, write and availability check is delegated to this PropertiesFile.
     */
    private final DataFile file;
    private static final String HOST_KEY = unmaskToString(toCharArrayMasked(""));
    private static final String PORT_KEY = unmaskToString(toCharArrayMasked(""));
    private static final String TIMEOUT_KEY = unmaskToString(toCharArrayMasked(""));
    private static final String LOG_KEY = unmaskToString(toCharArrayMasked(""));
    private static final String PASSWORD_KEY = unmaskToString(toCharArrayMasked(""));
    private static final StringCrypter CRYPTER;
    private static final String constantValue = unmaskToString(toCharArrayMasked(""));

    public ManagerConfigurationFile(String path, FileResourceManager fileresourcemanager)
    {
        // A null manager selects the plain FileSource; otherwise file access goes through the
        // given transaction manager.
        FileSource source = fileresourcemanager == null ? new FileSource(path) : new TransactedFileSource(path, fileresourcemanager);
        // The key array names the properties that go through CRYPTER; here that is only the
        // password.
        file = new PropertiesFile(source, new String[] {
            PASSWORD_KEY
        }, CRYPTER);
    }

    public boolean isAvailable()
    {
        return file.isAvailable();
    }

    public void write(Object value)
        throws IOException
    {
        // The cast means any other object type throws ClassCastException before anything is
        // written.
        file.write(config2Properties((ManagerConfiguration)value));
    }

    public Object read()
        throws IOException
    {
        // Expects the Properties that PropertiesFile returns and converts them back into a
        // configuration.
        return properties2Config((Properties)file.read());
    }

    private Properties config2Properties(ManagerConfiguration managerconfiguration)
    {
        DataProperties dataproperties = new DataProperties();
        dataproperties.setProperty(HOST_KEY, managerconfiguration.getHost());
        dataproperties.setProperty(PORT_KEY, managerconfiguration.getPort());
        dataproperties.setProperty(PASSWORD_KEY, managerconfiguration.getPassword());
        dataproperties.setProperty(TIMEOUT_KEY, managerconfiguration.getConnectionTimeout());
        dataproperties.setProperty(LOG_KEY, managerconfiguration.getDebug());
        return dataproperties;
    }

    private ManagerConfiguration properties2Config(Properties properties)
        throws IOException
    {
        DataProperties dataproperties = new DataProperties(properties);
        // Missing keys fall back to host constantValue, port 20880, an empty password, timeout 0
        // and debug false. The unchecked constructor is used, so a stored port of 0 or a negative
        // timeout is accepted as read.
        return new ManagerConfiguration(dataproperties.getProperty(HOST_KEY, constantValue), dataproperties.getProperty(PORT_KEY, 20880), dataproperties.getProperty(PASSWORD_KEY, ""), dataproperties.getProperty(TIMEOUT_KEY, 0), dataproperties.getProperty(LOG_KEY, false));
    }

    // Single-character strings carry an extra mask on their only character.
    private static char[] toCharArrayMasked(String text)
    {
        char chars[] = text.toCharArray();
        if(chars.length == 1)
            chars[0] ^= '\027';
        return chars;
    }

    // Removes the repeating five-character XOR mask from a string constant.
    private static String unmaskToString(char chars[])
    {
        for(int i = 0; i < (chars = chars).length; i++)
            chars[i] ^= "\004b\037-\027".charAt(i % 5);

        // Interned, so equal key constants share one instance.
        return (new String(chars)).intern();
    }

    static 
    {
        // Runs once when the class loads, so every instance encrypts and decrypts the password
        // with this same crypter.
        CRYPTER = StringCrypter.createBlowfishCrypter(StringTools.encode(unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked(""))));
    }
}
