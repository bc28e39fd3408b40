package com.elrorio.inet.mft.management.licensing;

import com.elrorio.KeyPairSigner;
import com.elrorio.Signer;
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

/**
 * {@link LicenseStore} implementetion that stores serialized {@link License}
 * object in file.
 */
public class LicenseFile implements LicenseStore {
	
	/** Fields separator. */
	private final static String separator = "";
	
    /** Date format pattern string. */
    private static final String dateFormatPattern = decode(prepare(""));
    
	/** Charset name used to encode serialized object. */
	private static final String charset = decode(prepare(""));

    /** Expiration date representation for unlimited licenses. */
    private static final String noExpirationDate = decode(prepare(""));
    
    /** Host representation for licenses without host. */
    private static final String noHost = decode(prepare(""));
    
    /** Message used when signature verification fails. */
	private static final String verifyMessage = decode(prepare(""));
    private final File licenseFile;
    private final Signer signer;

    /**
     * Creates new instance of {@link LicenseFile} with provided parameters.
     *
     * @param file  license file path
     * @param signer signer used to sign content of the {@code file}
     */
    public LicenseFile(File file, Signer signer) {
        Assert.notNull(file);
        licenseFile = file;
        Assert.notNull(signer);
        this.signer = signer;
    }

    /**
     * Creates new instance of {@link LicenseFile} with provided parameters.
     *
     * @param file        license file path
     * @param publicKey public key
     * @param privateKey private key
     */
    public LicenseFile(String file, PublicKey publicKey, PrivateKey privateKey) {
        this(new File(file), new KeyPairSigner(publicKey, privateKey));
    }

    /**
     * Stores serialized {@link License} object into file. Serialized object is signed
     * using {@link Signer} specified into constructor.
     *
     * @param license the {@link License} object to be stored
     * @throws IOException if I/O error occurs
     */
    public void save(License license) throws IOException {
		boolean state = License.stateFlag;
        String message = serialize(license);
        byte[] signature = signer.sign(StringTools.encode(message, charset));
        OutputStream out = new FileOutputStream(licenseFile);
        try {
            out.write(StringTools.encode(message + HexFormat.formatData(signature), charset));
        } finally {
            IOTools.close(out);
        }
		if (state) {
            Event.stateFlag = !Event.stateFlag;
        }
    }

    /**
     * Reads serialized {@link License} object from file and verifies signature
     * of read content.
     *
     * @throws IOException if I/O error occurs
     */
    public License load() throws IOException {
		boolean state = License.stateFlag;
        FileInputStream in = new FileInputStream(licenseFile);
        byte[] message = new byte[(int) licenseFile.length()];
        License license;
        try {
            IOTools.read(message, in);
            license = parse2(StringTools.decode(message, charset));
        } finally {
            IOTools.close(in);
        }
		if (Event.stateFlag) {
            License.stateFlag = !state;
        }
        return license;
    }

    /**
     * Special method to serialize object to String.
     *
     * @param license {@link License} object
     */
    private String serialize(License license){
        StringBuffer s = new StringBuffer();
        s.append(license.getProduct());
        s.append(separator);
        s.append(license.getOwner());
        s.append(separator);
        s.append(license.getType());
        s.append(separator);
        s.append(license.getHost() != null ? license.getHost() : noHost);
        s.append(separator);
        s.append(license.getExpirationDate() != null ?
                (new SimpleDateFormat(dateFormatPattern)).format(license.getExpirationDate()) :
                noExpirationDate);
        s.append(separator);
        return s.toString();
    }

    /**
     * Deserializes {@link License} object from string and verifies signature. Note, base
     * {@link Signer} used to sign "license" specified into constructor.
     *
     * @param string string representation of {@link License}
     * @exception LicenseException  if signature not valid
     * @return deserialized {@link License}
     */
    private License parse2(String string) throws LicenseException{
        Assert.isValidString(string);
        try {
            String[] sArray = StringTools.split(string, separator, false);
            String product = sArray[0];
            String owner = sArray[1];
            String type = sArray[2];
            String host = (sArray[3].equalsIgnoreCase(noHost) ? null : sArray[3]);
            String expirationDateString = sArray[4];
            Date expirationDate = (expirationDateString.equalsIgnoreCase(noExpirationDate) ?
                    null :
                    (new SimpleDateFormat(dateFormatPattern))
                            .parse(expirationDateString));
            String signature = sArray[5];

            License license = new License(product, owner, type, host, expirationDate);
            Assert.isTrue(signer.verify(
                    StringTools.encode(
                            serialize(license), charset), HexFormat.parseData(signature)), verifyMessage);
            return license;
    } catch (Exception ex) {
            throw new LicenseException(ex.getMessage());
        }
    }

    /**
     * First step of restoring an obfuscated string constant.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x48;
        }
        return chars;
    }

    /**
     * Restores an obfuscated string constant with a rotating XOR key.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
