/*
 * Base for wizard pages: places a PageHeader and a body supplied by the subclass in a BorderLayout
 * with a 12-pixel vertical gap, inside a compound border. Forward navigation is allowed only while
 * the subclass's isCorrect passes, and going back is always allowed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.WizardPanel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

public abstract class WizardStepPanel extends ContextPanel implements Verifiable, WizardPanel {

  public static int  		pageCount;

  private static final String[] keys = new String[]
    {
    decodeChars( xorChars( "" ) ),
    decodeChars( xorChars( "" ) ) };

  protected PageHeader header;
  protected JPanel              body;
  
  public WizardStepPanel( EventContext pContext, JPanel pBody ) {
    super( pContext );

    setLayout( new BorderLayout( 0, 12 ) );
    header = new PageHeader();
    // keys[1] and keys[0] are the BorderLayout constraints for the header and the body.
    add( header, keys[1] );

    // body must be non-null because subclasses such as KeyParametersPanel cast and fill it as soon
    // as super returns.
    Assert.notNull( pBody );
    body = pBody;
    add( body, keys[0] );
    
    Border innerBorder = UITools.createRecommendedBorder();
    Border outerBorder = BorderFactory.createEtchedBorder();
    // createCompoundBorder takes the outside border first, so the etched border surrounds the
    // recommended one.
    setBorder( BorderFactory.createCompoundBorder( outerBorder, innerBorder ) );
    
  }

  public boolean allowsNext()     { return isCorrect(); }
  public boolean allowsPrevious() { return true; }
  
  // Decodes the obfuscated string constants
  private static final char[] xorChars( String pString ){
    char[] lChars = pString.toCharArray();
    if( lChars.length == 1 ){
      lChars[0] ^= 0x6f;
    }
    return lChars;
  }
  
  private static final String decodeChars( char[] pString ){
    // Each character is XORed with the key for its position % 5, and the string is interned.
    for( int i = 0; i < pString.length; i++ ){
      int key;
      switch(i % 5){
        case 0  : key = 0x003b; break;
        case 1  : key = 0x0032; break;
        case 2  : key = 0x007b; break;
        case 3  : key = 0x004d; break;
        default : key = 0x006f; break;
      }
      pString[i] ^= key;
    }
    return new String(pString).intern();
  }
}
