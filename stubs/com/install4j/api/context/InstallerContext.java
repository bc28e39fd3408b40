// Stand-in for the install4j runtime API (ej-technologies, commercial, not served): only the members the installer actions and scripts call.
package com.install4j.api.context;

import java.util.Collection;

public interface InstallerContext extends Context {

    /** The InstallationComponentSetup of each component of the installer. */
    Collection getInstallationComponents();
}
