/*
 * Validates a server settings form in an install4j installer. The host variable and the password
 * variable must be non-empty, and the password must equal its confirmation variable. Each failed
 * check shows an error dialog and returns false at once, so only the first problem is reported.
 * evaluate unpacks the positional arguments and wraps the boolean result for the runtime.
 */
import com.install4j.api.Util;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_25 extends Script
{

    private boolean eval(InstallerContext context, InstallerScreen screen, FormEnvironment formenv) throws Exception
    {
        // The value is cast and dereferenced directly, so an unset variable throws
        // NullPointerException instead of showing a dialog.
        String host = (String)context.getVariable("server.host");
        if(host.length() == 0)
        {
            Util.showErrorMessage("Host field cannot be emty!");
            return false;
        }
        String password = (String)context.getVariable("server.password");
        if(password.length() == 0)
        {
            Util.showErrorMessage("Password field cannot be emty!");
            return false;
        }
        // A null confirmation makes equals return false, so it is reported as a mismatch.
        if(!password.equals((String)context.getVariable("server.password.confirm")))
        {
            Util.showErrorMessage("Passwords are not equal!");
            return false;
        } else
        {
            return true;
        }
    }

    protected Object evaluate(Object args[]) throws Exception
    {
        return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallerScreen)args[1], (FormEnvironment)args[2]));
    }
}
