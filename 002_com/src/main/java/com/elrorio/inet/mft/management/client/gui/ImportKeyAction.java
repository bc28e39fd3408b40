/*
 * Runs a key-import dialog and stores the result in a ResourceTable under an alias the user
 * enters. actionPerformed shows a KeystoreImportPanel inside a StandardDialog. While the dialog
 * isn't cancelled, it tries the panel's certificate importers first and its public-key importers
 * second. The first record obtained is added as a CertificateDetailsPanel or a PublicKeyNode, and
 * that ends the loop. Any failure is reported through notifyError and the dialog is shown again.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateImporter;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.PublicKeyImporter;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.event.ActionEvent;
import java.io.IOException;

final class ImportKeyAction extends ContextAction {

  /**
   * Each text constant is produced at class initialization by toXorChars followed by xorToString.
   */
  private static final String name = xorToString( toXorChars( "" ) );
  private static final String description = xorToString( toXorChars( "" ) );
  private static final String dialogTitle = xorToString( toXorChars( "" ) );
  private static final String successTitle = xorToString( toXorChars( "" ) );
  private static final String successText = xorToString( toXorChars( "" ) );
  private static final String errorTitle = xorToString( toXorChars( "" ) );
  private static final String errorText = xorToString( toXorChars( "" ) );
  private static final String noImporterMessage = xorToString( toXorChars( "" ) );
  
  private final ResourceTable keyStore;
  
  public ImportKeyAction( EventContext pContext, ResourceTable pKeyStore ) {
    super( pContext, name, description );

    Assert.notNull( pKeyStore );
    keyStore = pKeyStore;
    
  }

  public void actionPerformed( ActionEvent pE ) {
    KeystoreImportPanel panel = new KeystoreImportPanel( context );
    String title = new StringResource( context, dialogTitle ).toString();
    StandardDialog dialog = new StandardDialog( null, title, panel, context );
    
    // showDialog returns true on cancel, so the body runs once per confirmed dialog and a cancel
    // leaves without importing anything.
    while ( !showDialog( dialog ) ) {
      String alias = panel.getAlias();
      // If the alias is already in the key store, no import is attempted: notifySuccess is shown
      // with that alias and the loop shows the dialog again.
      if ( !keyStore.containsEntry( alias ) ) {
        try {
          CertificateRecord certificate = importCertificate( panel.getCertificateImporters() );
          if ( certificate != null ) {
            keyStore.addCertificate(
                new CertificateDetailsPanel( context, alias, certificate ) );
            
            break;
          }
          PublicKeyRecord publicKey = importPublicKey( panel.getPublicKeyImporters() );
          if ( publicKey != null ) {
            keyStore.addPublicKey( new PublicKeyNode( context, alias, publicKey ) );
            
            break;
          }
          // Reached only when both importer scans return null. The message is caught just below
          // and shown like any other failure.
          throw new Exception( new StringResource( context, noImporterMessage ).toString() );
        } catch ( Throwable e ) {
          notifyError( e );
        }
      } else {
        notifySuccess( alias );
      }
    }
  }

  private boolean showDialog( StandardDialog pDialog ) {
    pDialog.setVisible( true );
    // The dialog is disposed after each showing, and isCanceled is still read afterwards to decide
    // whether the loop continues.
    pDialog.dispose();
    return pDialog.isCanceled();
  }

  private CertificateRecord importCertificate( CertificateImporter[] pImporters ) {
    // Returns the first importer's result as soon as a call ends without IOException, even if that
    // result is null. Importers that throw IOException are skipped, and null is returned when the
    // array is empty or every importer throws.
    for ( int i = 0; i < pImporters.length; i++ ) {
      try {
        return pImporters[i].getCertificate();
      } catch ( IOException e ) {
        continue;
      }
    }
    return null;
  }

  private PublicKeyRecord importPublicKey( PublicKeyImporter[] pImporters ) {
    // Same scan as importCertificate, run over the public-key importers.
    for ( int i = 0; i < pImporters.length; i++ ) {
      try {
        return pImporters[i].getPublicKey();
      } catch ( IOException e ) {
        continue;
      }
    }
    return null;
  }

  private void notifySuccess( String pAlias ) {
    new Notification( context, successTitle, successText, 0 )
        .show( pAlias );
  }

  private void notifyError( Throwable pThrowable ) {
    new Notification( context, errorTitle, errorText, 0 )
        .show( (pThrowable.getMessage() != null) ? pThrowable.getMessage() : pThrowable.toString() );
  }

  // Decodes the obfuscated string constants
  private static char[] toXorChars( String pString ) {
    char[] chars = pString.toCharArray();
    if ( chars.length == 1 ) {
      chars[0] ^= 0x6a;
    }
    return chars;
  }

  private static String xorToString( char[] pChars ) {
    for ( int position = 0; position < pChars.length; position++ ) {
      int key;
      switch ( position % 5 ) {
      case 0:
        key = 0x44;
        break;
      case 1:
        key = 0x4c;
        break;
      case 2:
        key = 0x21;
        break;
      case 3:
        key = 0x51;
        break;
      default:
        key = 0x6a;
      }
      pChars[position] ^= key;
    }
    return new String( pChars ).intern();
  }
}
