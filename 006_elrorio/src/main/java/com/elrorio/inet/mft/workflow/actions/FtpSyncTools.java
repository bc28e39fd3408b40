/*
 * Static helpers that turn setting names into the integer codes a TransferClient or
 * ConnectionProfile accepts, plus one that routes a client's debug output to a stream. Each
 * mapping method compares its argument against this class's public constants in a fixed order and
 * makes at most one call on the target. An argument equal to none of them, including null, leaves
 * the target untouched. The constants are built at class load by running each literal through
 * toScrambledChars and then unscramble, so callers should compare against these fields rather than
 * retype their text.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.ConnectionProfile;
import com.elrorio.TransferClient;

import java.io.PrintStream;

public class FtpSyncTools {
    /**
     * Names accepted by setTransferMode. Each is computed once during class initialization and
     * interned, so its value is fixed for the life of the class.
     */
    public static final String AUTO          = unscramble(toScrambledChars(""));
    public static final String ASCII         = unscramble(toScrambledChars(""));
    public static final String BINARY        = unscramble(toScrambledChars(""));

    /**
     * Names accepted by setSynchronizationMode.
     */
    public static final String SYNC_TIMESTAMP = unscramble(toScrambledChars(""));
    public static final String SYNC_FILESIZE  = unscramble(toScrambledChars(""));
    public static final String SYNC_CHECKSUM  = unscramble(toScrambledChars(""));

    /**
     * Names accepted by setConnectionType.
     */
    public static final String FTP_REGULAR     = unscramble(toScrambledChars(""));
    public static final String FTP_SSL         = unscramble(toScrambledChars(""));
    public static final String FTP_IMPLICIT    = unscramble(toScrambledChars(""));
    public static final String SFTP_SSH        = unscramble(toScrambledChars(""));

    /**
     * Maps the name to code 1, 0 or 2 and passes it to client.setConnectionMode. The first equal
     * constant wins and the method returns. Because the constant is the receiver of equals, a null
     * syncMode matches nothing and throws nothing.
     */
    public static void setSynchronizationMode(TransferClient client, String syncMode) {
        if (SYNC_FILESIZE.equals(syncMode)) {
            client.setConnectionMode(1);
            return;
        }
        if (SYNC_TIMESTAMP.equals(syncMode)) {
            client.setConnectionMode(0);
            return;
        }
        if (SYNC_CHECKSUM.equals(syncMode)) {
            client.setConnectionMode(2);
        }
    }

    /**
     * Same pattern with codes 1, 0 and 2 for the three transfer names; an unmatched mode keeps the
     * client's current transfer mode.
     */
    public static void setTransferMode(TransferClient client, String mode) {
        if (ASCII.equals(mode)) {
            client.setTransferMode(1);
            return;
        }
        if (AUTO.equals(mode)) {
            client.setTransferMode(0);
            return;
        }
        if (BINARY.equals(mode)) {
            client.setTransferMode(2);
        }
    }

    /**
     * Codes 0, 3, 2 and 1 are written to the profile's type; the checks are not in code order, so
     * keep each constant paired with its number when editing.
     */
    public static void setConnectionType(ConnectionProfile connectionProfile, String connectionType) {
        if (FTP_REGULAR.equals(connectionType)) {
            connectionProfile.setType(0);
            return;
        }
        if (SFTP_SSH.equals(connectionType)) {
            connectionProfile.setType(3);
            return;
        }
        if (FTP_SSL.equals(connectionType)) {
            connectionProfile.setType(2);
            return;
        }
        if (FTP_IMPLICIT.equals(connectionType)) {
            connectionProfile.setType(1);
        }
    }

    /**
     * A null stream is ignored rather than turning debugging off, so any earlier debug settings on
     * the client stay as they were.
     */
    public static void setDebugStream(TransferClient client, PrintStream debugStream) {
        if (debugStream != null) {
            client.setDebug(true);
            client.setOutput(debugStream);
        }
    }

    /**
     * Private so the class is used only through its static members.
     */
    private FtpSyncTools() {
    }

    private static char[] toScrambledChars(String s) {
        char[] result = s.toCharArray();
        // single-character strings get an extra XOR
        if (result.length == 1) {
            // Position 0 in unscramble then applies key 117, so a lone character ends up XORed
            // with 106 and then 117, a net mask of 31.
            result[0] = (char) (result[0] ^ 106);
        }
        return result;
    }

    // XOR each character with a five-key cycle
    private static String unscramble(char[] chars) {
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            int key;
            // Key is chosen by index modulo 5; for example index 6 gives 6 % 5 = 1 and key 61, and
            // index 4 uses 106, the same value toScrambledChars adds.
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The array is changed in place, which does not touch the literal because toScrambledChars
        // hands over a fresh array from toCharArray; intern returns the pooled instance for this
        // text.
        return new String(chars).intern();
    }
}
