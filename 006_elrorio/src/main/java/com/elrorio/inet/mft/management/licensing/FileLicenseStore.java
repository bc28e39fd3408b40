/*
 * Stores one License as a signed text file and reads it back. formatLicense turns the five license
 * fields into a fixed-order text. save signs that text's encoded bytes with the DataSigner and
 * writes the text followed by the signature in hex. load reads the whole file, splits it, rebuilds
 * the License and then checks the signature against a fresh formatLicense of that License. Both
 * save and load also read and change the static flags License.tamperFlag and Event.stateFlag,
 * which every store shares.
 */
package com.elrorio.inet.mft.management.licensing;

import com.elrorio.DataSigner;
import com.elrorio.KeyPairSigner;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLicenseStore implements LicenseStore {
    private static final String SEPARATOR = "";
    private static final String DATE_FORMAT;
    private static final String CHARSET;
    private static final String NO_DATE;
    private static final String NO_HOST;
    private final File file;
    private final DataSigner crypto;
    /**
     * Message handed to Assert.isTrue for a failed signature check in parseLicense.
     */
    private static final String verifyMessage = unscrambleString(scrambleChars(""));

    static {
        // NO_HOST and NO_DATE are the placeholders written for a null host or expiration date; on
        // load they are matched ignoring case and mapped back to null.
        NO_DATE = unscrambleString(scrambleChars(""));
        NO_HOST = unscrambleString(scrambleChars(""));
        CHARSET = unscrambleString(scrambleChars(""));
        DATE_FORMAT = unscrambleString(scrambleChars(""));
    }

    /**
     * Checks each argument with Assert.notNull before storing it.
     */
    public FileLicenseStore(File file, DataSigner crypto) {
        Assert.notNull(file);
        this.file = file;
        Assert.notNull(crypto);
        this.crypto = crypto;
    }

    /**
     * Convenience form that opens the path as a File and wraps both keys in a KeyPairSigner.
     */
    public FileLicenseStore(String file, PublicKey publicKey, PrivateKey privateKey) {
        this(new File(file), new KeyPairSigner(publicKey, privateKey));
    }

    public void save(License license) throws IOException {
        // The flag is read before writing; when it was set, Event.stateFlag is flipped only after
        // a successful write, since an IOException from the write leaves the method first.
        boolean changeTamperFlag = License.tamperFlag;
        String data = formatLicense(license);
        // The signature covers only the encoded text, not its hex suffix, so parseLicense can
        // recompute it from the first five fields.
        byte[] dataSignature = this.crypto.sign(StringTools.encode(data, CHARSET));
        OutputStream o = new FileOutputStream(this.file);
        try {
            o.write(StringTools.encode(new StringBuffer().append(data).append(HexFormat.formatData(dataSignature)).toString(), CHARSET));
        } finally {
            // Closing runs in finally whether or not the write throws.
            IOTools.close(o);
        }
        if (changeTamperFlag) {
            Event.stateFlag = !Event.stateFlag;
        }
    }

    public License load() throws IOException {
        boolean changeTamperFlag = License.tamperFlag;
        FileInputStream is = new FileInputStream(this.file);
        // The buffer is sized from the file length so the whole file is read in one go and then
        // decoded with CHARSET.
        byte[] data = new byte[((int) this.file.length())];
        License parseLicense;
        try {
            IOTools.read(data, is);
            parseLicense = parseLicense(StringTools.decode(data, CHARSET));
        } finally {
            IOTools.close(is);
        }
        // parseLicense does not touch tamperFlag, so when Event.stateFlag is set this flips it:
        // true becomes false and false becomes true.
        if (Event.stateFlag) {
            License.tamperFlag = !changeTamperFlag;
        }
        return parseLicense;
    }

    private String formatLicense(License license) {
        StringBuffer data = new StringBuffer();
        data.append(license.getProduct());
        data.append(SEPARATOR);
        data.append(license.getOwner());
        data.append(SEPARATOR);
        data.append(license.getType());
        data.append(SEPARATOR);
        data.append(license.getHost() != null ? license.getHost() : NO_HOST);
        data.append(SEPARATOR);
        data.append(license.getExpirationDate() != null ? new SimpleDateFormat(DATE_FORMAT).format(license.getExpirationDate()) : NO_DATE);
        data.append(SEPARATOR);
        return data.toString();
    }

    /**
     * Expects at least six tokens: five fields and then the hex signature. A short file, a bad
     * date, bad hex or a failed check all come out as a LicenseException that carries only the
     * cause's message.
     */
    private License parseLicense(String data) throws LicenseException {
        Assert.isValidString(data);
        try {
            String[] tokens = StringTools.split(data, SEPARATOR, false);
            String product = tokens[0];
            String owner = tokens[1];
            String type = tokens[2];
            String host = !tokens[3].equalsIgnoreCase(NO_HOST) ? tokens[3] : null;
            String dateToken = tokens[4];
            // The date goes through DATE_FORMAT both ways, so the signed text must hold exactly
            // what that format prints for the parsed Date.
            Date expirationDate = !dateToken.equalsIgnoreCase(NO_DATE) ? new SimpleDateFormat(DATE_FORMAT).parse(dateToken) : null;
            String dataSignature = tokens[5];
            License license = new License(product, owner, type, host, expirationDate);
            // Verification runs over text rebuilt from the parsed fields, not over the raw file
            // bytes, so any changed field makes the rebuilt text differ from what was signed.
            Assert.isTrue(this.crypto.verify(StringTools.encode(formatLicense(license), CHARSET), HexFormat.parseData(dataSignature)), verifyMessage);
            return license;
        } catch (Exception cause) {
            throw new LicenseException(cause.getMessage());
        }
    }

    /**
     * When the array is shorter than two chars, the first char is XORed with 'q'; longer arrays
     * come back unchanged.
     */
    private static char[] scrambleChars(String str) {
        char[] arr = str.toCharArray();
        if (arr.length < 2) {
            arr[0] = (char) (arr[0] ^ 'q');
        }
        return arr;
    }

    // Decodes a string stored with a repeating five-key XOR.
    private static String unscrambleString(char[] array) {
        // The key depends on i % 5. Indexes 0 to 3 take a switch case and index 4 keeps the
        // default 'q'. For example, i = 7 gives 7 % 5 = 2, which selects '\t'.
        int length = array.length;
        for (int i = 0; i < length; i++) {
            char key = 'q';
            switch (i % 5) {
                case 0:
                    key = '\"';
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = '\t';
                    break;
                case 3:
                    key = 27;
                    break;
            }
            array[i] = (char) (array[i] ^ key);
        }
        // The result is interned, so equal constants share one String instance.
        return new String(array).intern();
    }
}
