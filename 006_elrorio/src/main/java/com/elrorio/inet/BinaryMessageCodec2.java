package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BinaryMessageCodec2 implements Codec2 {

   private static final String[] strings = {fromKeyedChars( toKeyedChars( "" ) ), fromKeyedChars( toKeyedChars( "" ) ), fromKeyedChars( toKeyedChars( "" ) ), fromKeyedChars( toKeyedChars( "" ) )};


   public BinaryMessageCodec2() {
   }


   public String getName() {
      return strings[2];
   }


   public Class getType() {
      return TargetedCommand.cachedClass == null
         ? (TargetedCommand.cachedClass = TargetedCommand.loadClass( strings[1] ))
         : TargetedCommand.cachedClass;
   }


   public String getCode() {
      return strings[3];
   }


   public boolean isEnabled() {
      return true;
   }


   public void write( Command command, OutputStream out ) throws IOException {
      TargetedCommand targeted = (TargetedCommand)command;
      MessageIO.writeToken( getName(), strings[0], false, false, out );
      String data = MessageCodec5.encode( targeted.getTarget() );
      MessageIO.writeToken( data, strings[0], false, true, out );
   }


   public Command read( Session session, InputStream in ) throws IOException {
      String name = MessageIO.readToken( in, false, strings[0] );
      if( !name.equalsIgnoreCase( getName() ) ) {
         return null;
      }
      String data = MessageIO.readToken( in, true, strings[0] );
      Payload target = MessageCodec5.decode( data );
      return new TargetedCommand( session, target );
   }


   private static char[] toKeyedChars( String key ) {
      char[] data = key.toCharArray();
      if( data.length == 1 ) {
         data[0] ^= '*';
      }
      return data;
   }


   private static String fromKeyedChars( char[] data ) {
      for( int i = 0; data.length > i; i++ ) {
         data[i] ^= (i % 5 == 0 ? 'A' : i % 5 == 1 ? 'J' : i % 5 == 2 ? '\u0006' : i % 5 == 3 ? '!' : '*');
      }
      return new String( data ).intern();
   }
}
