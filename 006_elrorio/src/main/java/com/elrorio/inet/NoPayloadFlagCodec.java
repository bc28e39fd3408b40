package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NoPayloadFlagCodec implements Codec2 {

   private static final String[] strings = {fromKeyedChars( toKeyedChars( "" ) ), fromKeyedChars( toKeyedChars( "" ) ), fromKeyedChars( toKeyedChars( "" ) ), fromKeyedChars( toKeyedChars( "" ) ), fromKeyedChars( toKeyedChars( "" ) )};


   public NoPayloadFlagCodec() {
   }


   public String getName() {
      return strings[4];
   }


   public Class getType() {
      return ListMessage.cachedClass == null ? (ListMessage.cachedClass = ListMessage.loadClass( strings[0] )) : ListMessage.cachedClass;
   }


   public String getCode() {
      return strings[3];
   }


   public boolean isEnabled() {
      return true;
   }


   public void write( Command command, OutputStream out ) throws IOException {
      Assert.areEqual( command.getClass(), getType(), strings[2] );
      MessageIO.writeToken( getName(), strings[1], false, false, out );
   }


   public Command read( Session session, InputStream in ) throws IOException {
      String name = MessageIO.readToken( in, false, strings[1] );
      if( !name.equalsIgnoreCase( getName() ) ) {
         return null;
      }
      return new ListMessage( session );
   }


   private static char[] toKeyedChars( String key ) {
      char[] data = key.toCharArray();
      if( data.length == 1 ) {
         data[0] ^= 'k';
      }
      return data;
   }


   private static String fromKeyedChars( char[] data ) {
      for( int i = 0; data.length > i; i++ ) {
         data[i] ^= (i % 5 == 0 ? 'F' : i % 5 == 1 ? '\u0007' : i % 5 == 2 ? ';' : i % 5 == 3 ? '0' : 'k');
      }
      return new String( data ).intern();
   }
}
