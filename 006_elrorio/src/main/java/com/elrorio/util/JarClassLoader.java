package com.elrorio.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.zip.ZipEntry;

/**
 * Allows classes contained in a Jar file to be loaded directly
 * you must be very sure of the contents of the Jar file.
 */
public final class JarClassLoader extends URLClassLoader {
    protected final static char PATH_SEPARATOR   = '/';
    protected final static char PACKAGE_SEPARATOR = '.';
    protected final static String FILE_PROTOCOL   = decrypt(toXorChars(""));
    protected final static String JAR_PROTOCOL    = decrypt(toXorChars(""));
    protected final static String JAR_SUFFIX      = decrypt(toXorChars(""));
    protected final static String EXTENSION       = decrypt(toXorChars(""));
    private static final String[] strings = new String[]{decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars(""))};

    protected final URL url;
    protected final java.util.logging.Logger logger;

    /**
     * Load all classes out of the jar files in the specified directory that
     * match the supplied filter.
     * @param jarFile directory whose matching files are loaded as jar files
     * @param filter filter indicating which classes should be loaded
     * @return array of shared class instances matching specified filter
     */
    public static Class[] loadClasses(File jarFile, ClassFilter filter) {
        Assert.notNull(jarFile);
        Assert.notNull(filter);

        File[] classFiles = jarFile.listFiles(new FileFilter() {
            private static final String classSuffix = decrypt(toXorChars(""));

            public boolean accept(File file) {
                return file.isFile() && file.getName().endsWith(classSuffix);
            }

            private static char[] toXorChars(String s) {
                char[] chars = s.toCharArray();

                if(chars.length == 1) {
                    chars[0] ^= 0x34;
                }

                return chars;
            }

            private static String decrypt(char[] chars) {
                int i = 0, length = chars.length;
                for(int key; length > i; chars[i] = (char) (chars[i] ^ key), i++) {
                    switch(i % 5) {
                        case 0:
                            key = 0x45;
                            break;
                        case 1:
                            key = 0x49;
                            break;
                        case 2:
                            key = 0x06;
                            break;
                        case 3:
                            key = 0x39;
                            break;
                        default:
                            key = 0x34;
                            break;
                    }
                }
                return (new String(chars)).intern();
            }
        });

        if (classFiles == null) {
            return new Class[0];
        }

        List classes = new ArrayList();
        for (int i = 0; i < classFiles.length; i++) {
            try {
                classes.addAll(Arrays.asList(new JarClassLoader(classFiles[i]).loadClasses(filter)));
            } catch (Exception e) {
                java.util.logging.Logger.getLogger(strings[0]).log(Level.WARNING, strings[2], e);
            }
        }

        return (Class[]) classes.toArray(new Class[classes.size()]);
    }

    protected static String getClassName(String entryName) {
        String name = entryName.replace(PATH_SEPARATOR, PACKAGE_SEPARATOR);
        return name.substring(0, name.lastIndexOf(EXTENSION));
    }

    /**
     * Create a new class loader on jar file represented by url
     * @param url URL marking location of input JAR file
     */
    public JarClassLoader(URL url) {
        super(new URL[]{url});
        this.url = url;
        this.logger = java.util.logging.Logger.getLogger(strings[0]);
    }

    /**
     * Create a new class loader on jar file represented by jarFile file
     * @param jarFile input JAR file
     * @throws java.io.IOException if JAR file couldn't be loaded
     */
    public JarClassLoader(File jarFile) throws IOException {
        this((new URL(FILE_PROTOCOL, "", jarFile.getPath())));
    }

    /**
     * Load all classes from jar file that match the supplied filter.  Any
     * classes causing errors during loading will be logged.
     *
     * @param filter filter indicating which classes to load
     * @return array containing an instance for each class that matches the
     *         specified filter
     * @throws IOException if data from jar file cannot be accessed
     */
    public Class[] loadClasses(ClassFilter filter) throws IOException {
        Assert.notNull(filter);

        URLConnection connection = (new URL(JAR_PROTOCOL, "", url + JAR_SUFFIX)).openConnection();
        JarFile jarFile = ((JarURLConnection)connection).getJarFile();
        List classes = new ArrayList();

        for (Enumeration enumeration = jarFile.entries(); enumeration.hasMoreElements();) {
            ZipEntry entry = (ZipEntry)enumeration.nextElement();

            String entryName = entry.getName();

            // ignore directories & non-class files
            if (entry.isDirectory() || !entryName.endsWith(EXTENSION)) {
                continue;
            }

            try {
                Class clazz = loadClass(getClassName(entryName));
                if (filter.accept(clazz)) {
                    classes.add(clazz);
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, strings[1], enumeration);
            }
        }

        return (Class[])classes.toArray(new Class[classes.size()]);
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();

        if(chars.length == 1) {
            chars[0] ^= 0x0C;
        }

        return chars;
    }

    private static String decrypt(char[] chars) {
        int i = 0, length = chars.length;
        for(int key; length > i; chars[i] = (char) (chars[i] ^ key), i++) {
            switch(i % 5) {
                case 0:
                    key = 0x0C;
                    break;
                case 1:
                    key = 0x3e;
                    break;
                case 2:
                    key = 0x7c;
                    break;
                case 3:
                    key = 0x01;
                    break;
                default:
                    key = 0x0C;
                    break;
            }
        }
        return (new String(chars)).intern();
    }
}
