/*
 * Two-state action for the service named by identifier. setSelected swaps the displayed text
 * between two resources and records the state. actionPerformed chooses its work from that state:
 * when selected it executes an EventBindingRequest, otherwise it starts a StartServiceTask2 and
 * waits for it. In both cases it then runs ServiceActionRunner, and any failure is fired as an
 * ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;

public final class ServiceStopAction extends ContextAction {


  private final static String onText = xorToString( toXorChars( "" ) );
  private final static String offText = xorToString( toXorChars( "" ) );
  private final static String tooltip = xorToString( toXorChars( "" ) );
  private final String identifier;

  private boolean selected;

  public ServiceStopAction( EventContext pContext, String pIdentifier ) {
    // Starts with offText, which matches the selected flag's default of false.
    super( pContext, offText, tooltip );

    Assert.notNull( pIdentifier );
    identifier = pIdentifier;
    
  }
  
  public void setSelected( boolean pSelected ) {
    String text = ( pSelected ) ? onText : offText;
    // valueKey is declared further down, but as a static field it is set during class
    // initialization, before any instance exists.
    putValue( valueKey, new StringResource( context, text ).toString() );
    selected = pSelected;
  }

  private static final String valueKey = xorToString( toXorChars( "" ) );

  public void actionPerformed( ActionEvent pE ) {
    
      try {
        if (selected) {
          new EventBindingRequest( context, identifier ).execute18();
        } else {
          new StartServiceTask2( context, identifier ).startAndAwait();
        }
        new ServiceActionRunner( context, identifier ).actionPerformed( pE );
      } catch (Throwable e) {
        new ErrorEvent( context, e, true ).fire();
      }
      
    
  }

  // Decodes the obfuscated string constants
  private static char[] toXorChars( String pString ) {
    char[] chars = pString.toCharArray();
    if ( chars.length == 1 ) {
      chars[0] ^= 0x65;
    }
    return chars;
  }

  private static String xorToString( char[] pChars ) {
    for ( int position = 0; position < pChars.length; position++ ) {
      int key;
      switch ( position % 5 ) {
      case 0:
        key = 0x0f;
        break;
      case 1:
        key = 0x0b;
        break;
      case 2:
        key = 0x03;
        break;
      case 3:
        key = 0x41;
        break;
      default:
        key = 0x65;
      }
      pChars[position] ^= key;
    }
    return new String( pChars ).intern();
  }
}
