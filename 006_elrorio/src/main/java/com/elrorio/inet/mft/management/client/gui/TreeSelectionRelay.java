/*
 * Listener that passes each tree selection event, with its owner, to the static
 * ActionTarget.handleSelection.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Forwards tree selection changes to the owner.
 */
class TreeSelectionRelay implements TreeSelectionListener
{
  private final ActionTarget owner;

  TreeSelectionRelay(ActionTarget owner)
  {
    super();
    this.owner = owner;
  }

  public void valueChanged(TreeSelectionEvent e)
  {
    ActionTarget.handleSelection(owner, e);
  }
}
