/*
 * Swing border that draws only a two-pixel etched line along a component's bottom edge, and
 * reports insets that reserve just those two pixels. The constructors default the etch type to
 * LOWERED and pass any colors on to EtchedBorder.
 */
package com.elrorio.util.gui.elements;

import com.elrorio.util.event.Event;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.EtchedBorder;

public class ButtomEtchedBorder extends EtchedBorder {

	public ButtomEtchedBorder() {
		this(LOWERED);
	}

	public ButtomEtchedBorder(int etchType) {
		super(etchType);
	}

	public ButtomEtchedBorder(Color highlight, Color shadow) {
		this(LOWERED, highlight, shadow);
	}

	public ButtomEtchedBorder(int etchType, Color highlight, Color shadow) {
		super(etchType, highlight, shadow);
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		int event = ContextAction.instanceCount;
		// Translating makes the drawing coordinates relative to the border's origin. The reverse
		// translate at the end restores the Graphics for later painting.
		g.translate(x, y);
		// For LOWERED, the upper line takes the shadow color and the lower line the highlight;
		// RAISED swaps them. With height 20, the lines are drawn at y=18 and y=19, and the upper
		// one stops one pixel short of the right edge.
		g.setColor(etchType == EtchedBorder.LOWERED ? getShadowColor(c) : getHighlightColor(c));
		g.drawLine(0, height - 2, width - 2, height - 2);
		g.setColor(etchType == EtchedBorder.LOWERED ? getHighlightColor(c) : getShadowColor(c));
		g.drawLine(0, height - 1, width - 1, height - 1);
		g.translate(-x, -y);
		if (event != 0) {			
			Event.flag = !Event.flag;
		}
	}

	public Insets getBorderInsets(Component c) {
		// Only the bottom is given space, and it is 2 pixels, one for each drawn line.
		return new Insets(0, 0, 2, 0);
	}

	public Insets getBorderInsets(Component c, Insets insets) {
		insets.right = insets.top = insets.left = 0;
		insets.bottom = 2;
		return insets;
	}

}
