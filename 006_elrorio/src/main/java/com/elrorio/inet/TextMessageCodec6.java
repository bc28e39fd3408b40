/*
 * Encodes a command as two tokens, its name followed by the command's identifier, both using the
 * same delimiter constant. read mirrors write: it checks the name and then reads the identifier.
 * getType loads the command class lazily and caches it in a static field on NamedParameterMessage.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TextMessageCodec6 implements Codec2 {

   private static final String[] strings = {fromKeyedChars( toKeyedChars( "" ) ), fromKeyedChars( toKeyedChars( "" ) ), fromKeyedChars( toKeyedChars( "" ) ), fromKeyedChars( toKeyedChars( "" ) )};


   public TextMessageCodec6() {
   }


   public String getName() {
      return strings[0];
   }


   public Class getType() {
      return NamedParameterMessage.cachedClass == null
         ? (NamedParameterMessage.cachedClass = NamedParameterMessage.loadClass( strings[1] ))
         : NamedParameterMessage.cachedClass;
   }


   public String getCode() {
      return strings[3];
   }


   public boolean isEnabled() {
      return true;
   }


   public void write( Command command, OutputStream out ) throws IOException {
      // The cast throws ClassCastException if a different command type is passed in.
      NamedParameterMessage message = (NamedParameterMessage)command;
      MessageIO.writeToken( getName(), strings[2], false, false, out );
      // This call passes true as its fourth argument where the name token passes false, and read
      // uses true for the same token. Both sides must change together.
      MessageIO.writeToken( message.getIdentifier(), strings[2], false, true, out );
   }


   public Command read( Session session, InputStream in ) throws IOException {
      String name = MessageIO.readToken( in, false, strings[2] );
      // The name is compared ignoring case. On a mismatch null is returned after one token has
      // already been consumed, and no identifier is read.
      if( !name.equalsIgnoreCase( getName() ) ) {
         return null;
      }
      String identifier = MessageIO.readToken( in, true, strings[2] );
      return new NamedParameterMessage( session, identifier );
   }


   private static char[] toKeyedChars( String key ) {
      char[] data = key.toCharArray();
      if( data.length == 1 ) {
         data[0] ^= 'F';
      }
      return data;
   }


   private static String fromKeyedChars( char[] data ) {
      for( int i = 0; data.length > i; i++ ) {
         data[i] ^= (i % 5 == 0 ? '1' : i % 5 == 1 ? 'K' : i % 5 == 2 ? '7' : i % 5 == 3 ? '[' : 'F');
      }
      return new String( data ).intern();
   }
}
