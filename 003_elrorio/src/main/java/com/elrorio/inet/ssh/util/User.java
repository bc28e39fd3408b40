package com.elrorio.inet.ssh.util;

import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.util.ArgChecks;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.security.KeyPair;

/**
 * The $User$ class represents credentials of the user connecting to SSH server.
 */
public class User implements Serializable {

    private static final KeyPairAssembler assembler = new KeyPairAssembler();

    private String name;
    private String password;
    private KeyPair keyPair;

    /**
     * Creates a $User$ class object.
     *
     * @param name name, not null
     * @param password password, null means no password
     * @param keyPair keyPair, null means no key pair
     */
    public User(String name, String password, KeyPair keyPair) {
        setName(name);
        setPassword(password);
        setKeyPair(keyPair);
    }

    /**
     * Creates a $User$ class object.
     *
     * @param name name, not null
     * @param password password, null means no password
     */
    public User(String name, String password) {
        this(name, password, null);
    }

    /**
     * Creates a $User$ class object.
     *
     * @param name name, not null
     * @param keyPair keyPair
     */
    public User(String name, KeyPair keyPair) {
        this(name, null, keyPair);
    }

    /**
     * Creates a $User$ class object.
     *
     * @param name name, not null
     * @param keyFile key file for authentication
     * @param keyPassword key file password
     * @throws java.io.IOException exception during reading $keyFile$
     */
    public User(String name, File keyFile, String keyPassword) throws IOException {
        this(name, null, keyFile, keyPassword);
    }

    /**
     * Creates a $User$ class object.
     *
     * @param name name, not null
     * @param password password, null means no password
     * @param keyFile key file for authentication
     * @param keyPassword key file password
     * @throws java.io.IOException exception during reading $keyFile$
     */
    public User(String name, String password, File keyFile, String keyPassword) throws IOException {
        this(name, password, assembler.restoreKeyPair(keyFile, keyPassword));
    }

    /**
     * Copy constructor.
     *
     * @param user a $User$ object to copy.
     */
    public User(User user) {
        setName(user.name);
        setPassword(user.password);
        setKeyPair(user.keyPair);
    }

    /**
     * Returns the name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the password.
     *
     * @return password
     */
    public String getPassword() {
        return password;
    }

    /**
     * Gets the keyPair.
     *
     * @return keyPair
     */
    public KeyPair getKeyPair() {
        return keyPair;
    }

    /**
     * Configures the name.
     *
     * @param name the name, not null
     */
    public void setName(String name) {
        ArgChecks.checkNotNull((Object) name);
        this.name = name;
    }

    /**
     * Configures the password.
     *
     * @param password the password, null means no password
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Configures the keyPair.
     *
     * @param keyPair the keyPair
     */
    public void setKeyPair(KeyPair keyPair) {
        this.keyPair = keyPair;
    }

    /**
     * Configures the key pair from $keyFile$ and $keyPassword$.
     *
     * @param keyFile a file object to read the key pair
     * @param keyPassword a file password
     * @throws IOException exception during reading $keyFile$.
     */
    public void setKeyPair(File keyFile, String keyPassword) throws IOException {
        setKeyPair(assembler.restoreKeyPair(keyFile, keyPassword));
    }

    /**
     * Configures the key pair from $keyFile$ and $keyPassword$.
     *
     * @param keyFile a file name to read the key pair from
     * @param keyPassword a file password
     * @throws FormatException file format exception.
     */
    public void setKeyPair(String keyFile, String keyPassword) throws FormatException {
        setKeyPair(assembler.restoreKeyPair(keyFile, keyPassword));
    }
}
