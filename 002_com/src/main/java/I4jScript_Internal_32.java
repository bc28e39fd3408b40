/*
 * Ties a checkbox to the installation component with id "49". When that component is selected, the
 * box is checked and shown; otherwise it is unchecked and hidden. evaluate casts the four
 * positional arguments and returns null.
 */
import com.install4j.api.context.Context;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;

import javax.swing.JCheckBox;

public class I4jScript_Internal_32 extends Script
{

    private void eval(Context context, FormComponent formcomponent, FormEnvironment formenv, JCheckBox jcheckbox)
        throws Exception
    {
        boolean flag = context.getInstallationComponentById("49").isSelected();
        jcheckbox.setSelected(flag);
        jcheckbox.setVisible(flag);
    }

    protected Object evaluate(Object args[]) throws Exception
    {
        eval((Context)args[0], (FormComponent)args[1], (FormEnvironment)args[2], (JCheckBox)args[3]);
        return null;
    }
}
