/*
 * Edits a DB access authentication service: a URL text field, a check box that turns on use of an
 * account template, a combo box of templates and a save button. The constructor binds the panel to
 * the event context under a class resolved by name, and clear removes that binding. Template lists
 * arrive through handleAccountTemplates; they are filtered by ownerId, replace the combo contents
 * and reselect the template of the current descriptor. A descriptor set before its templates
 * arrive is therefore still shown once they do. getDescriptor always builds a new descriptor from
 * the current field values, and isCorrect requires a non-empty URL.
 */
package com.elrorio.inet.mft.management.client.gui;
import com.elrorio.ControlFlags;

import com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class DBAccessAuthenticationPanel extends ContextPanel implements ServiceEditor, AccountTemplateListener {

  /**
   * Used to ignore template events meant for other owners.
   */
  private final String ownerId;

  private final JLabel nameLabel;
  private final JTextField urlField;
  private final JCheckBox useTemplateBox;
  private final JComboBox templateCombo;
  private final JButton actionButton;

  /**
   * Kept after setDescriptor so a later template list can reselect its template. It stays null
   * when the panel is built without a descriptor.
   */
  private DBAccessAuthenticationServiceDescriptor descriptor;

  public DBAccessAuthenticationPanel(EventContext context, String ownerId) {
    super(context);
    Assert.notNull(ownerId);
    this.ownerId = ownerId;

    nameLabel = new MarkedLabel();
    urlField = new JTextField();
    useTemplateBox = new JCheckBox();
    templateCombo = new JComboBox();

    actionButton = new JButton(new SaveServiceAction(this.context, this));

    initTexts();
    layoutComponents();

    // Binding happens in the constructor, so every panel stays bound until clear is called. The
    // bound class is loaded on first use and cached in dbClass.
    this.context.bind(dbClass == null ? (dbClass = loadClass(labels[5])) : dbClass, this);
  }

  public DBAccessAuthenticationPanel(EventContext context, String ownerId, DBAccessAuthenticationServiceDescriptor descriptor) {
    this(context, ownerId);
	 setDescriptor(descriptor);
  }

  public boolean supports(ServiceDescriptor descriptor) {
    return descriptor instanceof DBAccessAuthenticationServiceDescriptor;
  }

  public ServiceDescriptor getDescriptor() {
    String url = urlField.getText();
    // When the box is ticked, an item must be selected in the combo; a null selection makes
    // toString throw. When the box is not ticked, the template is passed as null.
    String selected = useTemplateBox.isSelected() ? templateCombo.getSelectedItem().toString() : null;

    return new DBAccessAuthenticationServiceDescriptor(url, selected);
  }

  public void setDescriptor(ServiceDescriptor descriptor) {
    // The cast throws ClassCastException for other descriptor types. supports lets callers check
    // the type first.
    this.descriptor = (DBAccessAuthenticationServiceDescriptor)descriptor;

    urlField.setText(this.descriptor.getUrl());
	 selectTemplate(this.descriptor.getAccountTemplate());
  }

  public void clear() {
    context.unbind(dbClass == null ? (dbClass = loadClass(labels[5])) : dbClass, this);
  }

  public boolean isCorrect() {
    try {
      UIAssert.notEmpty(urlField, new StringResource(context, labels[1]).toString());

      return true;

    } catch (VerificationException e) {
      // On failure a notification shows the message and focus moves to the offending component.
      // The caller only gets false.
      Notification notification = new Notification(context, labels[0], e.getMessage());

      notification.show();
      e.getComponent().requestFocus();
      return false;
    }
  }

  public void handleAccountTemplates(AccountTemplatesEvent e) {
    // Events whose name differs from ownerId are dropped before touching the combo.
    if (!ownerId.equals(e.getName())) {
      return;
    }

    templateCombo.setModel(new DefaultComboBoxModel(e.getTemplates()));

    if (descriptor != null) {
      selectTemplate(descriptor.getAccountTemplate());
    }
  }

  public String toString() {
    // Returns labels[4] as it is, not looked up as a string resource the way initTexts resolves
    // its keys.
    return labels[4];
  }

  private void initTexts() {
    nameLabel.setText(new StringResource(context, labels[6]).toString());
    useTemplateBox.setText(new StringResource(context, labels[7]).toString());
  }

  private void layoutComponents() {
    new EnablingController(useTemplateBox, templateCombo);

    setLayout(new BorderLayout());
    JScrollPane scroll = new JScrollPane(createFieldsPanel());
    add(scroll, labels[3]);
    add(createButtonsPanel(), labels[2]);
  }

  private JPanel createFieldsPanel() {
    // The MigLayout layout and row constraints, and the per-component constraints below, all come
    // from labels.
    JPanel panel = new JPanel(new MigLayout("", labels[8], labels[11]));

    panel.add(nameLabel);
    panel.add(urlField, labels[12]);
    panel.add(useTemplateBox, labels[10]);
    panel.add(templateCombo, labels[9]);

    return panel;
  }

  private JPanel createButtonsPanel() {
    JButton[] buttons = new JButton[]{actionButton};
    JPanel panel = UITools.createButtonsPanel(buttons, 2);
    // Adds 12 pixels of space above the button row.
    panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));

    return panel;
  }

  /**
   * Ticks the box and selects the first template whose name equals name. If none matches, the box
   * is unticked and the combo selection is left unchanged. When ControlFlags.flag is not 0, only
   * the first item is compared.
   */
  private void selectTemplate(String name) {
    int flag = ControlFlags.flag;

    for(int i = 0, n = templateCombo.getItemCount(); i < n; i++) {
      AccountTemplate template = (AccountTemplate) templateCombo.getItemAt(i);

      if(template.getName().equals(name)) {
        useTemplateBox.setSelected(true);
        templateCombo.setSelectedIndex(i);

        return;
      }

      if (flag != 0) {
          break;
      }
    }
    useTemplateBox.setSelected(false);
  }

	/**
	 * Class used as the binding key with the event context. It is loaded on first use and has
	 * package visibility.
	 */
	static Class dbClass;

	private static final String[] labels = new String[]{
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
	};

	// XORs each char with a key that cycles over five values.
	private static String decodeString(char[] s) {

		// Mutates the passed array in place. The key depends only on the index mod 5: index 6, for
		// example, uses 6 % 5 = 1 and key 23.
		for (int x = 0; x < s.length; x++) {
			int i = x % 5;
			char c = s[x];
			switch (i) {
				case 0: {
					c = (char) (c ^ 73);
					break;
				}
				case 1: {
					c = (char) (c ^ 23);
					break;
				}
				case 2: {
					c = (char) (c ^ 119);
					break;
				}
				case 3: {
					c = (char) (c ^ 36);
					break;
				}
				default: {
					c = (char) (c ^ 127);
					break;
				}
			}
			s[x] = c;
		}
		String that = new String(s);
		return that.intern();
	}

	private static char[] toKeyChars(String plain) {
		char[] chars = plain.toCharArray();

		// One-character input is XORed with 127 here and then with 73 in decodeString.
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 127);
		}

		return chars;
	}

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw (Error)new NoClassDefFoundError().initCause(e);
		}
	}
}
