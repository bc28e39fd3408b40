/*
 * Lays out a bold title above a description label, with a 5-pixel gap between them and 5 empty
 * pixels below the whole header.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The header of a WizardStepPanel page: its title (bold) and its description above the content.
 */
public class ServiceOptionsPanel extends JPanel {

    private final JLabel title = new JLabel();

    private final JLabel description = new JLabel();

    ServiceOptionsPanel() {
        super(new BorderLayout(0, 5));
        // The bold font is derived from the label's current font, so it keeps that font's family
        // and size.
        title.setFont(title.getFont().deriveFont(Font.BOLD));
        add(title, BorderLayout.NORTH);
        add(description, BorderLayout.CENTER);
        setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
    }

    public void setHeader(String title, String description) {
        this.title.setText(title);
        this.description.setText(description);
    }

    public void setTitleAndDescription(String title, String description) {
        // Same effect as setHeader.
        setHeader(title, description);
    }
}
