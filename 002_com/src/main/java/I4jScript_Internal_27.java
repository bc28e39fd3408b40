/*
 * Reconfigures an install4j spinner so it shows whole numbers with the pattern "0", keeps its size
 * and sets a small font; evaluate casts the positional arguments and returns null.
 */
import com.install4j.api.context.Context;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JSpinner;

public class I4jScript_Internal_27 extends Script
{

    private void eval(Context context, FormComponent formcomponent, FormEnvironment formenv, JSpinner spinner)
        throws Exception
    {
        JSpinner.NumberEditor numbereditor = new JSpinner.NumberEditor(spinner, "0");
        // The size is captured before the editor swap because a new editor can change the
        // preferred size; restoring it as both preferred and minimum keeps the layout from
        // shifting.
        Dimension dimension = spinner.getPreferredSize();
        spinner.setEditor(numbereditor);
        spinner.setPreferredSize(dimension);
        spinner.setMinimumSize(dimension);
        // Style 0 is Font.PLAIN.
        spinner.setFont(new Font("Arial", 0, 11));
    }

    protected Object evaluate(Object args[]) throws Exception
    {
        eval((Context)args[0], (FormComponent)args[1], (FormEnvironment)args[2], (JSpinner)args[3]);
        return null;
    }
}
