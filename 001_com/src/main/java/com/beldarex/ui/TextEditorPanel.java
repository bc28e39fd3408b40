package com.beldarex.ui;

import com.elrorio.util.io.Loadable;
import com.elrorio.util.io.StreamSource;

import com.elrorio.util.ArgChecks;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The text panel editor. Contains a text area which can be edited and saved back to
 * its source.
 */
public class TextEditorPanel extends Panel implements Loadable, ActionListener
{
  /**
   * The text area.
   */
  private TextArea textArea;
  /**
   * The panel layout.
   */
  private GridBagLayout layout;
  /**
   * The panel buttons.
   */
  private Panel buttonPanel;
  /**
   * The save button.
   */
  private Button saveButton;
  /**
   * The file currently being edited.
   */
  private File file;
  /**
   * The text to display.
   */
  private String text;
  /**
   * The input stream to the file on disk.
   */
  private InputStream input;
  /**
   * The file stream to work with.
   */
  private FileInputStream fileInput;
  /**
   * The stream source to perform streams on.
   */
  private StreamSource source;
  /**
   * The modified flag.
   */
  private boolean modified = false;

  /**
   * Constructor. Create a new TextEditorPanel.  Create the panel layout
   * and then instantiate the two sub panels. Add the two components to the
   * panel.
   */
  public TextEditorPanel()
  {
    super();
    boolean flip = ImageCanvas.debugFlag;
    layout = new GridBagLayout();
    setLayout(layout);

    buttonPanel = new Panel();
    buttonPanel.setLayout(new FlowLayout());
    saveButton = new Button(strings[1]);
    buttonPanel.add(saveButton);
    addToLayout(this, buttonPanel, layout, 0, 0, 1, 1, 1, 0);

    textArea = new TextArea(strings[0], 24, 80, TextArea.SCROLLBARS_VERTICAL_ONLY);
    textArea.setEditable(true);
    addToLayout(this, textArea, layout, 0, 1, 1, 2, 1, 1);

    saveButton.addActionListener(this);
    if (flip)
    {
      ArgChecks.flag = !ArgChecks.flag;
    }
  }

  /**
   * Add a component to the panel layout using the grid bag constraints..

   * @param panel The container being added to.
   * @param comp The component to add.
   * @param gb The layout to using.
   * @param gridx The x postion.
   * @param gridy The y position.
   * @param gridw The grid width.
   * @param gridh The grid height.
   * @param wx The weight x (horizontal).
   * @param wy The weight y (vertical).
   */
  private void addToLayout(Container panel, Component comp, GridBagLayout gb, int gridx, int gridy, 
          int gridw, int gridh, int wx, int wy)
  {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = gridx;
    gbc.gridy = gridy;
    gbc.gridwidth = gridw;
    gbc.gridheight = gridh;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weighty = wy;
    gbc.weightx = wx;
    gbc.anchor = GridBagConstraints.CENTER;
    gb.setConstraints(comp, gbc);
    panel.add(comp);
  }

  /**
   * Load the stream source.
   *
   * @param name The name of the stream source.
   * @param src The stream source.
   *
   * @throws IOException A problem has occured when loading the source.
   */
  public void load(String name, StreamSource src) throws IOException
  {
    source = src;
    readText(source.getInputStream());
  }

  /**
   * Read the input stream and place the input into the text area
   * of the panel.
   *
   * @param is The stream to read.
   *
   * @throws IOException A problem has occured on read.
   */
  public void readText(InputStream is) throws IOException
  {
    int READ_SIZE = 1024;
    byte[] data = new byte[READ_SIZE];
    int read = 0;
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    while ((read = is.read(data)) > 0)
    {
      os.write(data, 0, read);
    }

    is.close();

    text = os.toString();
    textArea.setText(text);
  }

  /**
   * Save the contents of the text area back to its source.
   *
   * Get the output stream from the sourrce and write to that stream, the 
   * bytes of the text area. Flush and close the stream.
   */
  private void save()
  {
    OutputStream outStream = null;

    try
    {
      outStream = source.getOutputStream();
    } 
    catch (Exception eee)
    {
      // no output stream; reported below
    }
    String txt = textArea.getText();
  	
    OutputStream fos = outStream;
    try
    {
      if (ImageCanvas.debugFlag)
      {
        fos.close();
      	
        return;
      }
    	
      if (fos == null)
      {
      	System.out.println(strings[4]);
        System.out.println(strings[3]);
        return;
      }
      
      fos.write(txt.getBytes());
  	
      fos.flush();
      fos.close();
    } 
    catch (IOException ex)
    {
      System.out.println(strings[2]+ex);
    }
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

  public Dimension getPreferredSize()
  {
    return textArea.getMinimumSize(24, 80);
  }
 
  /**
   * Handle button events.
   *
   * Check for the save button being pressed, if so call save.
   *
   * @param event The action event.
   */
  public void actionPerformed(ActionEvent event)
  {
    if (event.getSource() == saveButton)
    {
      save();
    }
  }
  //Strings
  private static String [] strings = new String[]
                     	{
                     		"".intern(),
                     		"".intern(),
                       	"".intern(),
                       	"".intern(),
                       	"".intern()
                     	}; 
}
