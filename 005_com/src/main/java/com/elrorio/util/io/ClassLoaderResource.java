package com.elrorio.util.io;

import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An implementation of {@link StreamResource} backed by the contents of a resource in a specific {@link ClassLoader}
 */
public class ClassLoaderResource implements StreamResource {

    private final ClassLoader classLoader;
    private final String resourceName;

    private static final String[] strings;

    static {
        // texts stored XOR-encoded with a repeating five-value key
        String[] encoded = {"", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 13;
                        break;
                    case 1:
                        key = 100;
                        break;
                    case 2:
                        key = 102;
                        break;
                    case 3:
                        key = 30;
                        break;
                    default:
                        key = 88;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    /**
     * Creates an instance of {@link ClassLoaderResource} to fetch a specific resource name using the specified
     * {@link ClassLoader}. If the {@code classLoader} argument is {@code null} the
     * {@link Class#getClassLoader() classloader} that loaded this class will be used.
     *
     * @param   resourceName    the name of the resource for which streams will be created
     * @param   classLoader     the classloader that can fetch resources by name
     */
    public ClassLoaderResource(String resourceName, ClassLoader classLoader) {
        ArgChecks.requireNonNull(resourceName);
        this.resourceName = resourceName;
        this.classLoader = classLoader != null ? classLoader : getClass().getClassLoader();
    }

    /**
     * Creates an instance of {@link ClassLoaderResource} to fetch a specific resource by name using the
     * {@link Class#getClassLoader() classloader} that loaded this class
     *
     * @param   resourceName    the name of the resource for which streams will be created
     */
    public ClassLoaderResource(String resourceName) {
        this(resourceName, null);
    }

    @Override
    public boolean writeAllowed() {
        return false;
    }

    @Override
    public boolean readAllowed() {
        try {
            getInputStream().close();
            return true;
        } catch (Exception error) {
            return false;
        }
    }

    @Override
    public InputStream getInputStream() throws IOException {
        InputStream byteSource = classLoader.getResourceAsStream(resourceName);
        if (byteSource == null) {
            throw new IOException(String.format(strings[2], resourceName, classLoader));
        }
        return byteSource;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        throw new IOException(strings[0]);
    }

    @Override
    public String toString() {
        return strings[1] + resourceName + '\'' +
                "";
    }
}
