/*
 * Persists an array of domain descriptors as XML in one file and reads it back. On save, each
 * service descriptor whose exact class has a registered transformer is replaced by that
 * transformer's encoded form before serialization. On load, the same lookup applies the matching
 * decode after deserialization, so encode and decode must stay paired per class. The transformer
 * map, the shared Blowfish crypter and a PortRange delegate for the XML serializer are set up
 * once, when the class is initialized.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.net.PortRange;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.crypto.StringCrypter;
import com.elrorio.util.serialization.xml.XMLDeserializer;
import com.elrorio.util.serialization.xml.XMLSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DomainStore {
    private final File file;

    /**
     * A single crypter for the whole class, exposed to the package through getCrypter.
     */
    private static final StringCrypter crypter = StringCrypter.createBlowfishCrypter(new byte[] {});
    /**
     * Maps a service descriptor class to its DescriptorTransformer; lookups use the descriptor's
     * exact runtime class.
     */
    private static final Map adapters;

    static Class serviceClass1;
    static Class serviceClass2;
    static Class serviceClass3;
    static Class serviceClass4;
    static Class serviceClass5;
    static Class serviceClass6;
    /**
     * Read at the start of each encode or decode pass. When true, at most the first service
     * descriptor of the first domain is transformed.
     */
    public static boolean breakEarly;

    public DomainStore(File file) {
        // A null file is rejected here, so save and load can rely on it.
        Assert.notNull(file);

        this.file = file;
    }

    public void save(DomainDescriptor[] dd) throws IOException {
        // Encoding runs before the file is opened, so an exception from a transformer leaves the
        // existing file as it was. Once opened, the file is truncated and rewritten.
        encodeDescriptors(dd);

        FileOutputStream out = new FileOutputStream(file);
        try {
            XMLSerializer xs = new XMLSerializer(out);
            xs.serialize(dd);
            xs.close();
        } finally {
            // The raw stream is closed here as well, so it is released even when serialization
            // throws before xs.close().
            IOTools.close(out);
        }
    }

    public DomainDescriptor[] load() throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            XMLDeserializer xd = new XMLDeserializer(in);
            // A root that is not a DomainDescriptor array raises ClassCastException, and decoding
            // happens only after a complete read.
            DomainDescriptor[] dd = (DomainDescriptor[])xd.deserialize();
            decodeDescriptors(dd);
            return dd;
        } finally {
            IOTools.close(in);
        }
    }

    /**
     * Entries are replaced inside the array returned by getServiceDescriptors, and a class with no
     * transformer is kept as is. An empty domain array does nothing; a null one throws before save
     * opens the file.
     */
    private void encodeDescriptors(DomainDescriptor[] dd) {
        boolean colon = breakEarly;
        for (int i = 0; i < dd.length; i++) {

            DomainDescriptor d = dd[i];
            ServiceDescriptor[] sds = d.getServiceDescriptors();
            for (int j = 0; j < sds.length; j++) {
                ServiceDescriptor sd = sds[j];
                DescriptorTransformer tx = (DescriptorTransformer)adapters.get(sd.getClass());
                if (tx != null)
                    sds[j] = tx.encode(sd);
                if (colon)
                    break;
            }

            if (colon)
                return;

        }

    }

    /**
     * Mirror of encodeDescriptors, calling decode under the same breakEarly limit.
     */
    private void decodeDescriptors(DomainDescriptor[] dd) {
        boolean colon = breakEarly;
        for (int i = 0; i < dd.length; i++) {

            DomainDescriptor d = dd[i];
            ServiceDescriptor[] sds = d.getServiceDescriptors();

            for (int j = 0; j < sds.length; j++) {
                ServiceDescriptor sd = sds[j];
                DescriptorTransformer tx = (DescriptorTransformer)adapters.get(sd.getClass());
                if (tx != null)
                    sds[j] = tx.decode(sd);
                if (colon)
                    break;
            }

            if (colon)
                return;

        }

    }

    static {
        // transformers keyed by the service descriptor class they handle
        adapters = new HashMap();
        // The class fields are still null at this point, so every key is loaded by name. A missing
        // class throws NoClassDefFoundError from loadClass, and class initialization of
        // DomainStore fails.
        adapters.put(serviceClass1 == null
                ? (serviceClass1 = loadClass(decrypt(toChars(""))))
                : serviceClass1, new ServicePasswordEncryptor());
        adapters.put(serviceClass2 == null
                ? (serviceClass2 = loadClass(decrypt(toChars(""))))
                : serviceClass2, new ServiceCredentialEncryptor());
        adapters.put(serviceClass3 == null
                ? (serviceClass3 = loadClass(decrypt(toChars(""))))
                : serviceClass3, new ServiceKeyEncryptor());
        adapters.put(serviceClass4 == null
                ? (serviceClass4 = loadClass(decrypt(toChars(""))))
                : serviceClass4, new ServiceSecretEncryptor());
        adapters.put(serviceClass5 == null
                ? (serviceClass5 = loadClass(decrypt(toChars(""))))
                : serviceClass5, new ServiceAccountEncryptor());
        adapters.put(serviceClass6 == null
                ? (serviceClass6 = loadClass(decrypt(toChars(""))))
                : serviceClass6, new TriggerParameterEncryptor());
        // Registered during class initialization, so the delegate is in place before the first
        // save or load through this class.
        XMLSerializer.registerDelegate(new PortRange.Delegate());
    }

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(ex);
        }
    }

    static StringCrypter getCrypter() {
        return crypter;
    }

    private static char[] toChars(String str) {
        char[] ach = str.toCharArray();
        // Only a one-character array is XORed here, with 0x66; other lengths pass through
        // unchanged to decrypt.
        if (ach.length == 1)
            ach[0] ^= 0x66;
        return ach;
    }

    // XORs each character with a key chosen by its position modulo 5
    private static String decrypt(char[] ach) {
        int i = ach.length;
        // Keys by index are 0 'K', 1 '_', 2 'x', 3 'B', 4 'f'; for example, index 8 gives 8 % 5 =
        // 3 and key 'B'.
        for (int j = 0; i > j; j++)
            ach[j] ^= (char) (j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 'f' : 'B' : 'x' : '_' : 'K');
        return (new String(ach)).intern();
    }
}
