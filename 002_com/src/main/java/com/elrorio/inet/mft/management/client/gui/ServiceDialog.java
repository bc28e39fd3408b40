/*
 * Wraps a service editor panel in a StandardDialog, either to create a service or to edit an
 * existing ServiceDescriptor. The creating constructor fills a NewServicePanel with properties
 * read from a class that is loaded by name once and kept in cachedClass. The editing constructor
 * fills an EditServicePanel with the descriptor's own properties. Callers fetch the result through
 * getDescriptor, which asks the content panel for it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

/**
 *
 * Wrapper class for rendering ServiceEditors
 *
 */

final class ServiceDialog extends StandardDialog {

  private static final String title = xorToString( toXorChars( "" ) );
  private static final String dialogTitle = xorToString( toXorChars( "" ) );
  private static final String nameLabel = xorToString( toXorChars( "" ) );
  private static final String descriptionLabel = xorToString( toXorChars( "" ) );
  private static final String hostLabel = xorToString( toXorChars( "" ) );
  private static final String className = xorToString( toXorChars( "" ) );


  public ServiceDialog( EventContext pContext ) {
    super( null,
           new StringResource( pContext, title ).toString(),
           new NewServicePanel( pContext,
                         new StringResource( pContext, nameLabel ).toString(),
                         new StringResource( pContext, descriptionLabel ).toString(),
                         new StringResource( pContext, hostLabel ).toString(),
                         new ClassPropertyReader( pContext, "", cachedClass != null ? cachedClass : (cachedClass = loadClass( className ) )  )
                             .read().getProperties(),
                         true ),
           pContext );
    packed = false;
    setSize( 450, 450 );
  }

  public ServiceDialog( EventContext pContext, ServiceDescriptor pDescriptor ) {
    super( null, "",
           new EditServicePanel( pContext,
                         new StringResource( pContext, nameLabel ).toString(),
                         new StringResource( pContext, descriptionLabel ).toString(),
                         new DescriptorPropertyReader( pContext, "", pDescriptor ).read().getProperties() ),
           pContext );
    // The title is set after super because it is formatted with content.toString(), which needs
    // the panel handed to the superclass constructor.
    setTitle( new StringResource( pContext, dialogTitle ).toString( content.toString() ) );
    packed = false;
    setSize( 450, 400 );
  }

  public ServiceDescriptor getDescriptor() {
    // This cast throws ClassCastException unless the panel passed to the constructor implements
    // ServiceEditor.
    ServiceEditor editor = (ServiceEditor)content;
    return editor.getDescriptor();
  }  

  static Class cachedClass;

  static Class loadClass( String pClassName ) {
    try {
      return Class.forName( pClassName );
    } catch ( ClassNotFoundException e ) {
      // A missing class becomes a NoClassDefFoundError that carries the original exception as its
      // cause, so the constructor needs no checked-exception handling.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause( e );
    }
  }

  // Decodes the obfuscated string constants
  private static char[] toXorChars( String pString ) {
    char[] chars = pString.toCharArray();
    if ( chars.length == 1 ) {
      chars[0] ^= 0x11;
    }
    return chars;
  }

  private static String xorToString( char[] pChars ) {
    for ( int position = 0; position < pChars.length; position++ ) {
      int key;
      switch ( position % 5 ) {
      case 0:
        key = 0x0a;
        break;
      case 1:
        key = 0x46;
        break;
      case 2:
        key = 0x58;
        break;
      case 3:
        key = 0x10;
        break;
      default:
        key = 0x11;
      }
      pChars[position] ^= key;
    }
    return new String( pChars ).intern();
  }
}
