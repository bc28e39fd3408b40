package com.beldarex.ui;

import com.elrorio.util.io.Loadable;
import com.elrorio.util.io.StreamSource;

import com.elrorio.util.ArgChecks;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextArea;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * A view only text panel. Contains a text area which cannot be edited.
 */
public class TextViewPanel extends Panel implements Loadable
{
  /**
   * The text area.
   */
  private TextArea textArea;
  /**
   * The file on disk.
   */
  private File file;
  /**
   * The text string contained from the reading the file
   * stream.
   */
  private String text;
  /**
   *  The stream source.
   */
  private StreamSource source;
  /**
   * The modified flag. If a file can be modified.
   */
  private boolean modified = false;

  /**
   * Constructor. Create a new TextViewPanel. Set the layout to a GridLayout.
   * Instantiate the text area.
   */
  public TextViewPanel()
  {
    super();
    boolean flip = ImageCanvas.debugFlag;
    setLayout(new GridLayout(1, 1));
    textArea = new TextArea("", 24, 80, TextArea.SCROLLBARS_VERTICAL_ONLY);
    textArea.setEditable(false);
    add(textArea);
    
    if (ArgChecks.flag)
    {
      ImageCanvas.debugFlag = !flip;
    }
  }

  /**
   * Load  a source stream.
   *
   * @param name The name of the stream.
   * @param src The stream source
   *
   * @throws IOException A problem has occured on loading.
   */
  public void load(String name, StreamSource src) throws IOException
  {
    source = src;
    readText(source.getInputStream());
  }

  /**
   * Read the source text from the stream and turn it into a
   * a string. Place the text into the text area. Use a byte
   * array output stream to convert the input to bytes.
   *
   * @param is The input stream to read.
   *
   * @throws IOException A problem occurs when reading the stream.
   */
  public void readText(InputStream is) throws IOException
  {
    int READ_SIZE = 1024;
    int read = 0;
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    byte[] data = new byte[READ_SIZE];
    while ((read = is.read(data)) > 0)
    {
      os.write(data, 0, read);
    }

    is.close();

    text = os.toString();
    textArea.setText(text);
  }
  /**
	 * Handle the add notification for this component.
	 *
	 * Invalidate this panel so it is laid out again.
	 */
  public void addNotify()
  {
    super.addNotify();
    invalidate();
  }
  
  /**
   * Returns the MinimumSize (or preferred) for the text area
   * component.
   */
  public Dimension getPreferredSize()
  {
    return textArea.getMinimumSize(24, 80);
  }
}
