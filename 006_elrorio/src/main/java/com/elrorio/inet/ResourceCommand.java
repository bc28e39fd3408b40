package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * A <code>ResourceCommand</code> represents a resource request command.
 */
public final class ResourceCommand extends Command {

    private final String path;
    static Class cachedClass;
    private static final String[] strings = {
        xorToString(toXorChars("")),
        xorToString(toXorChars(""))
    };

    /**
     * Creates a <code>ResourceCommand</code> with the specified Session
     * and path.
     * @param binding a Session
     * @param path a resource path
     */
    public ResourceCommand(Session binding, String path) {
        super(binding);
        Assert.isValidString(path);
        this.path = path;
    }

    /**
     * Returns the path of the requested resource.
     * @return resource path
     */
    public String getPath() {
        return path;
    }

    /**
     * @inheritDoc
     */
    public String getName() {
        return strings[1];
    }

    /**
     * @inheritDoc
     */
    public String getParametersString() {
        return strings[0] + path;
    }

    /**
     * Invokes {@link Handler#onResourceCommand(ResourceCommand)}
     * with this <code>ResourceCommand</code>.
     * @inheritDoc
     */
    protected void accept(EventHandler handler) {
        ((Handler)handler).onResourceCommand(this);
    }

    /**
     * Loads the named class, reporting a missing class as a
     * <code>NoClassDefFoundError</code>.
     */
    static Class loadClass(String name) {
		try {
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
	}

    // Decodes an encoded string constant.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xd;
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void onResourceCommand(ResourceCommand event);
    }

    /** The class its codecs resolve by name (lazily). */
    static Class commandClass;
}
