/*
 * Declares the base for editor panels that hold an ActionContext and can save or reset. It carries
 * an editable flag that is fixed at construction. Subclasses call restrictProperty while building
 * property editors. When the panel is not editable, that call locks one specific property by
 * setting its text to a fixed label and disabling it.
 */
package com.elrorio.inet.mft.management.client.gui;



import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.reflection.PropertyDescriptor;

public abstract class EditorPanel extends ContextPanel implements Verifiable {
    protected final boolean editable;

    protected EditorPanel(EventContext context, boolean editable) {
        super(context);
        this.editable = editable;
    }

    public abstract ActionContext getActionContext();

    public abstract void setActionContext(ActionContext actionContext);

    public abstract void save();

    public abstract void reset();

    protected void restrictProperty(PropertyDescriptor descriptor, EditorFlags flags) {
        // Only the property whose name equals labels[0] is touched, and only when editable is
        // false; every other property keeps the flags it was given.
        if(labels[0].equals(descriptor.getPropertyName()) && !editable) {
            // The text is replaced before the control is disabled, so the locked editor shows
            // labels[1] instead of the property's value.
            flags.setText(labels[1]);
            flags.setEnabled(false);
        }
    }

    private static final String labels[];

    static {
        String as[] = new String[2];
        as[0] = xorToString(xorBytes(""));
        as[1] = xorToString(xorBytes(""));
        labels = as;
    }
    private static char[] xorBytes(String str) {
        char[] dd = str.toCharArray();
        // Any input other than a single character is returned unchanged.
        if (dd.length==1) dd[0] = (char)(dd[0] ^ 0x6a);
        return dd;
    }
    private static String xorToString(final char[] dd) {
        char[] ddd = dd;
        // Characters are XORed with keys chosen by index mod 5, and the result is interned.
        for (int i = 0, im = ddd.length; i<im; i++) {
            char d = ddd[i];
            int r = 0;
            switch (i % 5) {
	case 0:
		r = 34;
		break;
	case 1:
		r = 72;
		break;
	case 2:
		r = 92;
		break;
	case 3:
		r = 39;
		break;
	default:
		r = 106;
		break;
}
            ddd[i] = (char)(d ^ (char)r);
        }
        return new String(ddd).intern();
    }
}
