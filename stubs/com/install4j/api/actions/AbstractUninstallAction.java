// Stand-in for the install4j runtime API (ej-technologies, commercial, not served): only the members the installer actions and scripts call.
package com.install4j.api.actions;

import com.install4j.api.context.UninstallerContext;
import com.install4j.api.context.UserCanceledException;

public abstract class AbstractUninstallAction {

    public abstract boolean uninstall(UninstallerContext context) throws UserCanceledException;
}
