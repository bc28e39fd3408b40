/*
 * Reads and writes a command that has no payload, only a name token. write checks that the
 * command's exact class is the codec's type, then emits the name. read accepts the token only if
 * it matches the name ignoring case. The command class is cached in a static field on
 * ClearMessage, which other code can also share.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NoPayloadCodec implements Codec2 {

   private static final String[] strings = {fromKeyedChars( toKeyedChars( "" ) ), fromKeyedChars( toKeyedChars( "" ) ), fromKeyedChars( toKeyedChars( "" ) ), fromKeyedChars( toKeyedChars( "" ) ), fromKeyedChars( toKeyedChars( "" ) )};


   public NoPayloadCodec() {
   }


   public String getName() {
      return strings[3];
   }


   public Class getType() {
      return ClearMessage.cachedClass == null ? (ClearMessage.cachedClass = ClearMessage.loadClass( strings[4] )) : ClearMessage.cachedClass;
   }


   public String getCode() {
      return strings[0];
   }


   public boolean isEnabled() {
      // This codec reports itself as disabled, unlike the others, which return true.
      return false;
   }


   public void write( Command command, OutputStream out ) throws IOException {
      // Compares classes for equality, so a subclass of the expected type fails the check.
      Assert.areEqual( command.getClass(), getType(), strings[2] );
      MessageIO.writeToken( getName(), strings[1], false, false, out );
   }


   public Command read( Session session, InputStream in ) throws IOException {
      String name = MessageIO.readToken( in, false, strings[1] );
      // On a mismatch the token has already been read from the stream, and null tells the caller
      // this codec does not apply.
      if( !name.equalsIgnoreCase( getName() ) ) {
         return null;
      }
      return new ClearMessage( session );
   }


   private static char[] toKeyedChars( String key ) {
      char[] data = key.toCharArray();
      if( data.length == 1 ) {
         data[0] ^= 's';
      }
      return data;
   }


   private static String fromKeyedChars( char[] data ) {
      for( int i = 0; data.length > i; i++ ) {
         data[i] ^= (i % 5 == 0 ? 'j' : i % 5 == 1 ? '_' : i % 5 == 2 ? 'N' : i % 5 == 3 ? '\u0019' : 's');
      }
      return new String( data ).intern();
   }
}
