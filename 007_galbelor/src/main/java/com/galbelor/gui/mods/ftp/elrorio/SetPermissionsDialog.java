/*
 * Shows and edits Unix permission bits: setPermissionsInt ticks nine boxes from an octal mode,
 * then the caller shows the modal dialog. OK rebuilds the three octal digits from the boxes, while
 * Cancel leaves an empty string.
 */
package com.galbelor.gui.mods.ftp.elrorio;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal dialog showing a remote file's Unix permissions as read/write/execute boxes for owner,
 * group and others. After it closes, getNumericValueString() gives the chosen octal digits (e.g.
 * "755"), or "" when it was cancelled.
 */
public class SetPermissionsDialog extends JDialog
{
	private static final long serialVersionUID = 1L;
	/**
	 * Indexed as group times 3 plus bit, with groups owner, group, others and bits read, write,
	 * execute, so index 0 is owner read and index 8 is others execute.
	 */
	private final JCheckBox[] boxes = new JCheckBox[9];
	private final JLabel typeLabel = new JLabel();
	private String numericValue = "";

	public SetPermissionsDialog()
	{
		setModal(true);
		setTitle("View/Set Permissions");
		JPanel grid = new JPanel(new GridLayout(4, 4));
		grid.add(typeLabel);
		grid.add(new JLabel("Read"));
		grid.add(new JLabel("Write"));
		grid.add(new JLabel("Execute"));
		String[] who = {"Owner", "Group", "Others"};
		for (int i = 0; i < 3; i++)
		{
			grid.add(new JLabel(who[i]));
			for (int j = 0; j < 3; j++)
				grid.add(boxes[i * 3 + j] = new JCheckBox());
		}
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < 3; i++)
					sb.append((boxes[i * 3].isSelected() ? 4 : 0) + (boxes[i * 3 + 1].isSelected() ? 2 : 0) + (boxes[i * 3 + 2].isSelected() ? 1 : 0));
				numericValue = sb.toString();
				dispose();
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				numericValue = "";
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(grid, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(null);
	}

	/**
	 * @param octal the permission digits in octal, e.g. "755" or "100644" (the last three count)
	 */
	public void setPermissionsInt(String octal, boolean isDirectory)
	{
		typeLabel.setText(isDirectory ? "Directory" : "File");
		// Masking keeps only the permission bits: "100644" parses to octal 100644 and leaves 0644;
		// text that is not octal throws NumberFormatException.
		int mode = Integer.parseInt(octal, 8) & 0777;
		for (int i = 0; i < 9; i++)
			boxes[i].setSelected((mode & (0400 >> i)) != 0);
	}

	public String getNumericValueString()
	{
		return numericValue;
	}
}
