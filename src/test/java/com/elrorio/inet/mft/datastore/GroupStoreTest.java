package com.elrorio.inet.mft.datastore;

import static org.junit.Assert.fail;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;

import org.junit.Test;

/**
 * A domain's account and group file store, made as the file store service makes it, stops while its class loads:
 * it registers its XML delegates with the XML serializer, whose own byte-array delegate names a hidden class.
 */
public class GroupStoreTest {

    @Test
    public void theFileStoreStopsAtTheXmlSerializer() throws Exception {
        MftDomain domain = new MftDomain("sales", "/tmp/sales");
        try {
            // The store is pointed at the system temp directory. The constructor is expected to
            // throw NoClassDefFoundError before it returns.
            new FileStoreEntry(domain, new FileStoreServiceDescriptor(System.getProperty("java.io.tmpdir")));
            fail("the XML serializer's byte-array delegate has a blank class name");
        } catch (NoClassDefFoundError expected) {
        } finally {
            // Runs in finally, so the domain is destroyed whether or not the error comes.
            domain.destroy();
        }
    }
}
