/*
 * Draws one image at the component's origin and reports the image's size as its preferred size, or
 * 200 by 200 when no image is set.
 */
package com.beldarex.ui;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * An image component that handles the darw method and preferredSize
 */
public class ImageCanvas extends Canvas
{
  public static boolean debugFlag = false;

  private Image image;

  public void setImage(Image image)
  {
    this.image = image;
    // Invalidating lets the parent layout pick up the new preferred size, and repaint draws the
    // new image.
    invalidate();
    repaint();
  }

  public Dimension getPreferredSize()
  {
    Dimension d = null;
    if (image == null)
    {
      d =  new Dimension(200, 200);
    }
    else
    {
     // getWidth and getHeight return -1 while the image size is still unknown.
     d = new Dimension(image.getWidth(this), image.getHeight(this));
    }
    return d;
  }

  public void paint(Graphics g)
  {
    if (image != null)
    {
      g.drawImage(image, 0, 0, this);
    }
  }
}
