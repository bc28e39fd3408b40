// Stand-in for the install4j runtime API (ej-technologies, commercial, not served): only the members the installer actions and scripts call.
package com.install4j.api.context;

import java.io.File;

public interface Context {

    File getInstallationDirectory();

    Object getVariable(String name);

    boolean getBooleanVariable(String name);

    boolean isUnattended();

    InstallationComponentSetup getInstallationComponentById(String id);
}
