package com.elrorio.inet;

import com.elrorio.util.a.entry.FileRequest;

import com.elrorio.inet.transfer.FileTarget;
import com.elrorio.util.event.Event;

import java.io.File;
import java.io.IOException;

/**
 * Creates a directory.
 *
 */
public final class FileCreateProtocol
        extends ProtocolBase
{
    /** Protocol event class */
    static Class cachedClass;

    public Class getEventClass()
    {
        if (cachedClass == null) {
            cachedClass = loadClass(strings[0]);
        }
        return cachedClass;
    }

    /**
     * Creates the directory named by <code>request</code> under the base
     * directory of <code>target</code>. If <code>target</code> carries a
     * modification time, it is applied to the directory and then cleared.
     *
     * @param request request holding the path of the directory
     * @param target target holding the base directory; it receives the
     *          created directory
     *
     * @throws IOException if the path names a file or the directory
     *          cannot be created
     */
    public void write(FileRequest request,
                      FileTarget target)
            throws IOException
    {
        boolean event = ProtocolBase.enabled;
        checkKind(request);
        File baseDir = new File(target.getBaseDir(), ".");
        File newDir = new File(target.getBaseDir(), ((PathRequest) request).getPath());
        if (!isWithin(baseDir, newDir)) {
            throw new IOException(strings[1]);
        }
        if (newDir.isFile() || !(newDir.exists() || newDir.mkdir())) {
            throw new IOException(strings[1]);
        }

        if (target.getModificationTime() != null) {
            newDir.setLastModified(target.getModificationTime().getTime());
            target.setModificationTime((ModificationTime) null);
        }
        target.setFile(newDir);
        target.setKind(defaultKind);
        if (Event.active) {
            ProtocolBase.enabled = !event;
        }
    }

    private static boolean isWithin(File baseDir, File file)
            throws IOException
    {
        String basePath = baseDir.getCanonicalPath();
        String path = file.getCanonicalPath();
        if (path.equals(basePath)) {
            return true;
        }
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return path.startsWith(prefix);
    }

    /**
     * @param className the name of the desired <code>Class</code> object
     * @return the <code>Class</code> object for the class with the specified name
     */
    static Class loadClass(String className)
    {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String s) {
        char[] xored = s.toCharArray();
        if (xored.length == 1)
            xored[0] ^= 0x70;
        return xored;
    }


    private final static String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
    private static String xorDecode(char[] xorChars) {
        int xorCharsLength = xorChars.length;
        for (int i = 0; i < xorCharsLength; i++) {
            char xorChar = xorChars[i];
            char xorCar;
            switch (i % 5) {
                case 0:
                    xorCar = (char)0x31;
                    break;
                case 1:
                    xorCar = (char)0x69;
                    break;
                case 2:
                    xorCar = (char)0x6f;
                    break;
                case 3:
                    xorCar = (char)0x56;
                    break;
                default:
                    xorCar = (char)0x70;
                    break;
            }
            xorChars[i] = (char)(xorChar ^= xorCar);
        }

        return new String(xorChars).intern();
    }
}
