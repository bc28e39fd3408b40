/*
 * Fills a combo box with the machine's IPv4 addresses as an install4j form component script, and
 * evaluate casts the four positional arguments and returns null. Addresses go after any items
 * already present, in the order the helper returns them.
 */
import com.install4j.api.context.Context;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;
import com.elrorio.util.net.NetworkInterfaceInfo;

import javax.swing.JComboBox;

public class I4jScript_Internal_26 extends Script
{

    private void eval(Context context, FormComponent formcomponent, FormEnvironment formenv, JComboBox combobox)
        throws Exception
    {
        // Any exception is swallowed, so a failure partway leaves the items added so far and the
        // form still opens.
        try
        {
            String addresses[] = NetworkInterfaceInfo.getSystemInet4Addresses();
            for(int i = 0; i < addresses.length; i++)
                combobox.addItem(addresses[i]);

            return;
        }
        catch(Exception exception) { }
    }

    protected Object evaluate(Object args[]) throws Exception
    {
        eval((Context)args[0], (FormComponent)args[1], (FormEnvironment)args[2], (JComboBox)args[3]);
        return null;
    }
}
