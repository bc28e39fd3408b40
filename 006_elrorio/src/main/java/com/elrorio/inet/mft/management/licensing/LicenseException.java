/*
 * An IOException, so callers of load and save already handle it.
 */
package com.elrorio.inet.mft.management.licensing;

import java.io.IOException;

public class LicenseException extends IOException {
    public LicenseException() {
    }

    public LicenseException(String message) {
        super(message);
    }
}
