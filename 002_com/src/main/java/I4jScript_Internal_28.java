/*
 * Condition for an install action that reports whether one installation component, matched by a
 * fixed display name, is selected. eval walks the installer's component list and returns the
 * selection state of the first match. It returns false when no component has that name, and
 * evaluate wraps the boolean for the runtime.
 */
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallationComponentSetup;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.util.Iterator;

public class I4jScript_Internal_28 extends Script
{

    private boolean eval(InstallerContext context, InstallAction installaction) throws Exception
    {
        Iterator iterator = context.getInstallationComponents().iterator();
        do
        {
            if(!iterator.hasNext())
                return false;
            InstallationComponentSetup installationcomponentsetup = (InstallationComponentSetup)iterator.next();
            // The match is exact and case-sensitive; with the literal on the left, a component
            // whose name is null fails to match instead of throwing.
            if("ELRORIO Secure FTP Server".equals(installationcomponentsetup.getName()))
                return installationcomponentsetup.isSelected();
        } while(true);
    }

    protected Object evaluate(Object args[]) throws Exception
    {
        return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallAction)args[1]));
    }
}
