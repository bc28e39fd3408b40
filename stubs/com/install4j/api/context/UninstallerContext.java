// Stand-in for the install4j runtime API (ej-technologies, commercial, not served): only the members the installer actions and scripts call.
package com.install4j.api.context;

public interface UninstallerContext extends Context {
}
