package com.elrorio.util.serialization;

import org.apache.commons.transaction.file.FileResourceManager;

/**
 * Makes XML data files kept in transacted files, enciphered with Blowfish under one key and IV.
 */
public class XmlFileFactory implements DataFileFactory {

    private final FileResourceManager manager;

    private final byte[] key;

    private final byte[] iv;

    public XmlFileFactory(FileResourceManager manager, byte[] key, byte[] iv) {
        this.manager = manager;
        this.key = key;
        this.iv = iv;
    }

    public DataFile create(String path) {
        // Each file is a transacted file at path, enciphered with Blowfish under the stored key
        // and IV, read and written as XML.
        return new XmlFile(EncipheredSource.createBlowfishSource(new TransactedFileSource(path, manager), key, iv));
    }
}
