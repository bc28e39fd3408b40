/*
 * Defines an action tied to one DomainDetailPanel2 that calls that panel's revert method when
 * fired. Its label and description are built once, at class load, by passing each constant through
 * toXorChars and then xorToString.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class DelegatingAction extends ContextAction {

  private final DomainDetailPanel2 owner;

  public DelegatingAction( EventContext context, DomainDetailPanel2 pOwner ) {
    // strings[1] fills the name slot and strings[0] the description slot, following the
    // name-then-description order that ImportKeyAction also passes to ContextAction.
    super( context, strings[1], strings[0] );
    Assert.notNull( pOwner );
    owner = pOwner;
  }

  private static final String[] strings = new String[]{
      xorToString( toXorChars( "" ) ),
      xorToString( toXorChars( "" ) )
  };

  public void actionPerformed( ActionEvent pEvent ) {
    owner.revert();
  }

  // Decodes the obfuscated string constants
  private static char[] toXorChars( String pString ) {
    char[] chars = pString.toCharArray();
    if ( chars.length == 1 ) {
      chars[0] ^= 0x4c;
    }
    return chars;
  }

  private static String xorToString( char[] pChars ) {
    // Each character is XORed in place with a key picked by position % 5, so position 7 uses case
    // 2. The result is interned, so equal strings share one instance.
    for ( int position = 0; position < pChars.length; position++ ) {
      int key;
      switch ( position % 5 ) {
      case 0:
        key = 0x57;
        break;
      case 1:
        key = 0x18;
        break;
      case 2:
        key = 0x71;
        break;
      case 3:
        key = 0x59;
        break;
      default:
        key = 0x4c;
      }
      pChars[position] ^= key;
    }
    return new String( pChars ).intern();
  }
}
