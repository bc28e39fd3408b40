/*
 * Each setter writes one public GridBagConstraints field and returns this, so constraints can be
 * built in one expression, such as new GBC().setGridX(1).setWeightX(1.0). Fields never set keep
 * the GridBagConstraints defaults.
 */
package com.elrorio.util.gui.tools;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * GridBagConstraints set up in a chain.
 */
public class GBC extends GridBagConstraints {

    public GBC setGridX(int x) {
        gridx = x;
        return this;
    }

    public GBC setGridY(int y) {
        gridy = y;
        return this;
    }

    public GBC setGridWidth(int width) {
        gridwidth = width;
        return this;
    }

    public GBC setGridHeight(int height) {
        gridheight = height;
        return this;
    }

    public GBC setWeightX(double weight) {
        weightx = weight;
        return this;
    }

    public GBC setWeightY(double weight) {
        weighty = weight;
        return this;
    }

    public GBC setAnchor(int anchor) {
        this.anchor = anchor;
        return this;
    }

    public GBC setFill(int fill) {
        this.fill = fill;
        return this;
    }

    public GBC setInsets(Insets insets) {
        this.insets = insets;
        return this;
    }

    /**
     * This overload creates a fresh Insets on every call instead of taking one from the caller.
     */
    public GBC setInsets(int top, int left, int bottom, int right) {
        return setInsets(new Insets(top, left, bottom, right));
    }
}
