/*
 * Wizard step that collects a key name, an algorithm and a key size through a text field and two
 * combo boxes placed in the GridBagPanel body. The getters read the current widget values.
 * WizardStepPanel.allowsNext calls isCorrect, which blocks advancing while the name check fails by
 * showing a notification and focusing the offending component.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.gui.tools.WizardPanel;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

final class KeyParametersPanel extends WizardStepPanel implements WizardPanel {

  public static final String title = decodeChars( xorChars( "" ) );
  public static final String description = decodeChars( xorChars( "" ) );
  
  private static final String nameLabelText = decodeChars( xorChars( "" ) );
  private static final String algorithmLabel = decodeChars( xorChars( "" ) );
  private static final String keySizeLabel = decodeChars( xorChars( "" ) );
  private static final String errorTitle = decodeChars( xorChars( "" ) );

  private static final String emptyMessage = decodeChars( xorChars( "" ) );
  private static final String[] algorithms = new String[]{
    decodeChars( xorChars( "" ) ),
    decodeChars( xorChars( "" ) ) };
  
  /**
   * Sizes offered in the key-size box; getKeySize unboxes whichever one is selected.
   */
  private static final Integer[] keySizes = new Integer[]{
    new Integer( 1024 ),
    new Integer( 2048 ) };

    
  private static final int columns = 15;

  private final JTextField nameField;
  private final JComboBox  algorithmBox;
  private final JComboBox keySizeBox;
  
  public KeyParametersPanel( EventContext pContext ) {
    super( pContext, new GridBagPanel() );
    // body holds the GridBagPanel that was just passed to the superclass constructor, so this cast
    // succeeds.
    GridBagPanel panel = (GridBagPanel)body;
    
    nameField = new JTextField( columns );
    panel.addLine( new MarkedLabel( new StringResource( pContext, nameLabelText ).toString() ), nameField );
    
    algorithmBox = new JComboBox( algorithms );
    panel.addLine( new JLabel( new StringResource( pContext, algorithmLabel ).toString() ), algorithmBox );

    keySizeBox = new JComboBox( keySizes );
    panel.addLine( new JLabel( new StringResource( pContext, keySizeLabel ).toString() ), keySizeBox );

    // Uses this class's own toString, which resolves title through the context already set by the
    // superclass constructor.
    header.setHeading( toString(), new StringResource( pContext, description ).toString() );
    
  }
  
  public String getKeyName(){
    return nameField.getText();
  }
  
  public String getAlgorithm(){
    // The casts here and in getKeySize hold because each box is filled only from algorithms or
    // keySizes, and a JComboBox is not editable by default.
    return (String)algorithmBox.getSelectedItem();
  }
  
  public int getKeySize(){
    return ((Integer)keySizeBox.getSelectedItem()).intValue();
  }
  
  public boolean isCorrect(){
    try {
      // A VerificationException from this check carries both the message shown to the user and the
      // component that then receives focus.
      UIAssert.notEmpty( nameField, emptyMessage );
      return true;
    } catch ( VerificationException e ) {
      new Notification( context, errorTitle, e.getMessage() ).show();
      e.getComponent().requestFocus();
      return false;
    }
  }
  
  public String toString(){ 
    // The same text serves as the heading set in the constructor, so the step's header and its
    // toString match.
    return new StringResource( context, title ).toString();
  }
  
  // Decodes the obfuscated string constants
  private static final char[] xorChars( String pString ){
    char[] lChars = pString.toCharArray();
    if( lChars.length == 1 ){
      lChars[0] ^= 0x7c;
    }
    return lChars;
  }
  
  private static final String decodeChars( char[] pString ){
    // The key repeats every five characters, and positions 2 and 3 share the same key value.
    for( int i = 0; i < pString.length; i++ ){
      int key;
      switch(i % 5){
        case 0  : key = 0x0035; break;
        case 1  : key = 0x005c; break;
        case 2  : key = 0x0010; break;
        case 3  : key = 0x0010; break;
        default : key = 0x007c; break;
      }
      pString[i] ^= key;
    }
    return new String(pString).intern();
  }
}
