// Stand-in for the COM.elrorio.widgets ComboBox (vendor widget kit, not served): an AWT text
// field with a drop list of items; picking an item puts it in the field.
package COM.elrorio.widgets;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class ComboBox extends Panel implements ItemListener {

    private final TextField text = new TextField(12);
    private final Choice list = new Choice();

    public ComboBox() {
        this(true, false);
    }

    public ComboBox(boolean editable, boolean unused) {
        setLayout(new BorderLayout());
        text.setEditable(editable);
        add(text, BorderLayout.CENTER);
        add(list, BorderLayout.EAST);
        list.addItemListener(this);
    }

    /** No platform here needs its drop lists closed by hand. */
    public static boolean needsPlatformHelp() {
        return false;
    }

    public static void unDropLastDropped() {
    }

    public void addItem(String item) {
        list.add(item);
    }

    public void clear() {
        list.removeAll();
        text.setText("");
    }

    public void deselect() {
        text.setText("");
    }

    public void select(String item) {
        text.setText(item);
        list.select(item);
    }

    public String getText() {
        return text.getText();
    }

    public String getItem(int index) {
        return list.getItem(index);
    }

    public int getItemCount() {
        return list.getItemCount();
    }

    /** The field's text when it is one of the items, else null (typed text). */
    public Object getSelectedItem() {
        for (int i = 0; i < list.getItemCount(); i++) {
            if (list.getItem(i).equals(text.getText())) {
                return text.getText();
            }
        }
        return null;
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        text.setEnabled(enabled);
        list.setEnabled(enabled);
    }

    public void itemStateChanged(ItemEvent e) {
        text.setText(list.getSelectedItem());
    }
}
