/*
 * Condition for an install action: true only when the boolean variable executeLauncherAction is
 * set and the installer runs interactively.
 */
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_31 extends Script
{

    private boolean eval(InstallerContext context, InstallAction installaction) throws Exception
    {
        // Cases: a false variable returns false from the else branch; a true variable in
        // unattended mode falls through to the final false; a true variable in interactive mode
        // returns true.
        if(context.getBooleanVariable("executeLauncherAction"))
        {
            if(!context.isUnattended())
                return true;
        }
        else
        {
            return false;
        }
        return false;
    }

    protected Object evaluate(Object args[]) throws Exception
    {
        return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallAction)args[1]));
    }
}
