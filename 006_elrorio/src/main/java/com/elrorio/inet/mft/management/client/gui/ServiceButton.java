/*
 * Button driven by an InsertTextAction built from the given names, with an ActionFocusListener
 * bound to this button.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;

import javax.swing.JButton;

public class ServiceButton extends JButton {
  public ServiceButton(EventContext context, String[] names) {
    super(new InsertTextAction(context, names));
    addFocusListener(new ActionFocusListener(this));
  }
}
