package com.elrorio.inet.mime;

import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Header attributes such as the parameters of a Content-Type or Content-Disposition header. */
public class MimeHeaderAttrTest {

    @Test
    public void anAttributeWithoutEqualsSignHasNoValue() throws Exception {
        MimeHeaderAttr attr = new MimeHeaderAttr("inline");
        assertNull(attr.getValueString());
        assertNull(attr.getValue());
    }
}
