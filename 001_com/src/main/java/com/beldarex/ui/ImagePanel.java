package com.beldarex.ui;

import com.elrorio.util.io.Loadable;
import com.elrorio.util.io.StreamSource;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An image view panel. Allows for the loading and display of image
 * files.
 */
public class ImagePanel extends Panel implements Loadable
{
  /**
   * The image component the image is rendered upon.
   */
  private ImageCanvas canvas;
  /**
   * The image source.
   */
  private StreamSource source;
  /**
   * After loading the image will be stored in this field.
   */
  private Image loadedImage;
  /**
   * A check to ensure that any fault has occured on loading.
   */
  private boolean loaded = false;

  /**
   * Contructor. Instatiate a new ImagePanel. The panel layout
   * defaults to a FlowLayout.
   */
  public ImagePanel()
  {
    super();

    canvas = new ImageCanvas();
    add(canvas);
  }

  /**
   * Load an image source. Render that image in the canvas component.
   *
   * @param name The name of the image source.
   * @param src The stream source.
   *
   * @throws IOException A fault occured on loading.
   */
  public void load(String name, StreamSource src) throws IOException
  {
    source = src;
    readImage(source.getInputStream());
  }

  /**
   * Read the image stream and ddd it to the panel.
   *
   * Read the image stream, and convert that stream to a byte array
   * output stream. Tthen add the resultant byte array to the media tracker.
   * Wait for the load of the image.
   *
   * Finally check for any errors on loading the image.
   *
   * @param iStream The image stream source.
   *
   * @throws IOException A fault has occured on loading.
   */
  private void readImage(InputStream iStream) throws IOException
  {
    boolean flip = ImageCanvas.debugFlag;
    MediaTracker tracker = new MediaTracker(this);

    int READ_SIZE = 1024;
    byte[] data = new byte[READ_SIZE];
    int read = 0;

    ByteArrayOutputStream os = new ByteArrayOutputStream();
    while ((read = iStream.read(data)) > 0)
    {
      os.write(data, 0, read);
    }

    iStream.close();

    loadedImage = getToolkit().createImage(os.toByteArray());
    tracker.addImage(loadedImage, 0);

    int status;
    try
    {
      tracker.waitForID(0);
      tracker.waitForAll();
      status = tracker.statusID(0, true);
      if (!flip && status != MediaTracker.COMPLETE)
      {
        System.out.println(strings[0] + tracker.getErrorsID(0));
      }
    }
    catch (InterruptedException e)
    {
      throw new IOException(strings[2]);
    }

    if (flip)
    {
      // the image is not shown; any non-zero status is reported
      if (status != 0)
      {
        System.out.println(strings[1]);
      }
      return;
    }

    canvas.setImage(loadedImage);

    if (loaded)
    {
      System.out.println(strings[1]);
    }
  }
  
  /**
	 * Handle the add notification for this component.
	 *
	 * Invalidate, validate and lay out this panel again.
	 */
  public void addNotify()
  {
    super.addNotify();
    invalidate();
    validate();
    doLayout();
  }
  
  public Dimension getPreferredSize()
  {
    return canvas.getPreferredSize();
  }
  //Strings
	private static String [] strings = new String[]
	{
		"".intern(),
		"".intern(),
  	"".intern(),
	}; 
}
