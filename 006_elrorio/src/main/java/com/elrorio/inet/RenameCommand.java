/*
 * A remote path that can be renamed through an SftpClient. renameTo checks that the destination is
 * a RemotePath, asks the client to rename the current path to the destination's path, and then
 * takes that path as its own so that later operations use the new name. The constructors forward
 * to RemotePath for a path string, for a child of a parent by name, or for a child with known
 * Attributes.
 */
package com.elrorio.inet;

import com.elrorio.inet.fs.PathEntry;
import com.elrorio.inet.session.ErrorBase;
import com.elrorio.inet.session.RemotePath;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public class RenameCommand extends RemotePath {
    private static final String ASSERT_MESSAGE;

    static {
        {
            {
                ASSERT_MESSAGE =
                        decode(prepare(""));
            }
        }
    }

    public RenameCommand(final String path, final SftpClient target) {
        super(path, target);
    }

    public RenameCommand(final RenameCommand path,
                         final String name,
                         final SftpClient client) {
        super(path, name, client);
    }

    /**
     * This protected variant passes Attributes that are already known as a hint, along with the
     * parent and the child name.
     */
    protected RenameCommand(final RenameCommand path,
                            final String name,
                            final Attributes hint,
                            final SftpClient client) {
        super(path, name, hint, client);
    }

    public void renameTo(final PathEntry entry) throws ErrorBase {
        // The enabled flag is read once, before the rename, so the later branch uses the value it
        // had on entry.
        final boolean b = SftpClient.enabled;
        Assert.notNull(entry);
        // Only remote destinations are accepted; any other PathEntry fails the assertion with the
        // prepared message before the client is contacted.
        Assert.isTrue(entry instanceof RemotePath,
                ASSERT_MESSAGE);
        final String target = entry.getPath();
        ((SftpClient)client).rename(path, target);
        // The path is updated only after rename returns; if rename throws ErrorBase, the object
        // keeps its old path.
        path = target;
        if (b) {
            Event.state = !Event.state;
        }
    }

    // Flips the single character of a one-character constant before decoding.
    private static char[] prepare(final String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= '\f';
        }
        return c;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static String decode(final char[] c) {
        for (int i = 0, length = c.length; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = '\u0060';
                    break;
                case 1:
                    key = '\u006C';
                    break;
                case 2:
                    key = '\u003A';
                    break;
                case 3:
                    key = '\u0013';
                    break;
                default:
                    key = '\f';
            }
            c[i] ^= key;
        }
        return String.valueOf(c).intern();
    }
}
