package com.elrorio.inet.mft.management.server;

import com.elrorio.util.TaggedProperties;

import java.io.IOException;

/**
 * Where the web server's files are (PropertiesFileStore): the web application folder (getName), its context
 * path (getDescription), the temporary folder (getCategory), the logo (readData/writeData) and the login
 * resources (loadProperties/saveProperties).
 */
public interface ServerEnvironment {

    String getName();

    String getDescription();

    String getCategory();

    byte[] readData() throws IOException;

    void writeData(byte[] data) throws IOException;

    TaggedProperties[] loadProperties();

    void saveProperties(TaggedProperties[] properties) throws IOException;
}
