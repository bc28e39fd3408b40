/*
 * Picks a filename, built from a fixed prefix and a random token, that does not appear in the name
 * listing of a FileTransfer. applyTo fetches the listing once. It then hashes a fresh random UUID
 * with MD5 and formats the prefix and the hex digest into a candidate, repeating until a candidate
 * is absent from the listing. After 100 collisions it throws FileTransferException instead. The
 * chosen name is kept in a field and read through filename() after applyTo returns.
 */
package com.elrorio.filetransfer;

import com.elrorio.digest.Digest;
import com.elrorio.digest.Md5Digest;
import com.elrorio.util.HexCodec;
import com.elrorio.util.ArgChecks;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class FindUniqueFilenameOperation implements FileTransferOperation {

    /**
     * Number of candidates that may collide with listed names before applyTo gives up.
     */
    private static final int maxAttempts = 100;

    private final String prefix;
    private String filename;

    public FindUniqueFilenameOperation( String prefix ) {
        ArgChecks.checkNotNull( ( Object ) prefix );
        this.prefix = prefix;
    }

    public String filename() {
        return filename;
    }

    @Override
    public FindUniqueFilenameOperation applyTo( FileTransfer transfer ) throws FileTransferException {
        // Cleared first so that a call which throws does not leave an earlier call's result
        // visible through filename().
        filename = null;
        // The listing is taken only once, so a file created on the server after this point is not
        // seen by the check; each contains call scans the whole list.
        List<String> names = listNames( transfer );
        Md5Digest md5 = Md5Digest.create();
        // The counter only advances on a collision, and a free candidate returns at once; for
        // example, two collisions followed by a free name leave i at 2 and return on the third
        // pass.
        for ( int i = 0; i < maxAttempts; ) {
            String token = randomToken( md5 );
            // strings[1] serves as the format, receiving prefix and token as its two arguments.
            String filename = String.format( strings[1], prefix, token );
            if ( !names.contains( filename ) ) {
                this.filename = filename;
                return this;
            } else {
                i++;
            }
        }
        // Reached only after 100 consecutive collisions, leaving filename null.
        throw new FileTransferException( strings[0] );
    }

    private List<String> listNames( FileTransfer transfer ) throws FileTransferException {
        return Collections.list( transfer.getNameListing() );
    }

    /**
     * Hashes the text of a new random UUID, so each call yields an unrelated token; one digest
     * object is shared across all attempts.
     */
    private String randomToken( Digest md5 ) {
        return digestToString( UUID.randomUUID().toString().getBytes( StandardCharsets.US_ASCII ), md5 );
    }

    private String digestToString( byte[] bytes, Digest md5 ) {
        // Clears anything fed to the shared digest earlier, so each token depends only on the
        // current UUID bytes.
        md5.reset();
        return HexCodec.toHexString( md5.digest( bytes ), "" );
    }

    private static final String[] strings;

    // decodes the obfuscated string table
    static {
        String[] decoded = new String[ 2 ];
        int index = 0;
        String packed = "";
        int packedLength = "".length();
        char segmentLength = '\u001e';
        int position = -1;
        while ( true ) {
            position++;
            char[] chars = packed.substring(position, Math.min(position + segmentLength, packed.length())).toCharArray();
            for ( int i = 0; i < chars.length; i++ ) {
                int mask;
                switch ( i % 7 ) {
                    case 0:
                        mask = 101;
                        break;
                    case 1:
                        mask = 78;
                        break;
                    case 2:
                        mask = 94;
                        break;
                    case 3:
                        mask = 79;
                        break;
                    case 4:
                        mask = 96;
                        break;
                    case 5:
                        mask = 93;
                        break;
                    default:
                        mask = 109;
                        break;
                }
                // Each character is XORed with 106 combined with a mask chosen by its position
                // modulo 7.
                chars[ i ] = ( char ) ( chars[ i ] ^ ( 106 ^ mask ) );
            }
            decoded[ index++ ] = new String( chars ).intern();
            if ( ( position += segmentLength ) >= packedLength ) {
                break;
            }
            segmentLength = packed.charAt( position );
        }
        strings = decoded;
    }
}
