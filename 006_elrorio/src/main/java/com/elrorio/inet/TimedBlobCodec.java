/*
 * A binary codec with type id 6 for a data chunk command. It writes an unsigned int, a
 * length-prefixed byte block, a 64-bit long and a second byte block. read takes the fields back in
 * the same order to build the command. The command class is resolved lazily by name and cached in
 * a static field.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TimedBlobCodec implements ProtocolCodecType {

   static Class cachedClass;
   private static final String strings = fromKeyedChars( toKeyedChars( "" ) );


   public TimedBlobCodec() {
   }


   public int getTypeId() {
      return 6;
   }


   public Class[] getClasses() {
      Class messageClass = cachedClass == null ? (cachedClass = loadClass( strings )) : cachedClass;
      return new Class[]{messageClass};
   }


   public void write( Command command, OutputStream out ) throws IOException {
      DataChunk msg = (DataChunk)command;
      // The field order here defines the wire layout. read must consume the same four fields in
      // the same sequence, or every later field is misparsed.
      UnsignedInt.writeUInt( msg.getRequestId(), out );
      BytesCodec2.write( msg.getData(), out );
      Uint64.writeLong( msg.getOffset(), out );
      BytesCodec2.write( msg.getChecksum(), out );
   }


   public Command read( Session session, InputStream in ) throws IOException {
      // The first field is read as an unsigned int, at the same position where write puts the
      // request id.
      long timestamp = UnsignedInt.readUInt( in );
      byte[] data = BytesCodec2.read( in );
      long offset = Uint64.readLong( in );
      byte[] checksum = BytesCodec2.read( in );
      return new DataChunk( session, timestamp, data, offset, checksum );
   }


   /**
    * Turns a missing class into NoClassDefFoundError with the ClassNotFoundException attached as
    * its cause.
    */
   static Class loadClass( String name ) {
      try {
         return Class.forName( name );
      } catch( ClassNotFoundException e ) {
         throw (NoClassDefFoundError)new NoClassDefFoundError().initCause( e );
      }
   }


   private static char[] toKeyedChars( String key ) {
      char[] data = key.toCharArray();
      if( data.length == 1 ) {
         data[0] ^= 'b';
      }
      return data;
   }


   private static String fromKeyedChars( char[] data ) {
      // Each char is XORed with one of five key chars chosen by i % 5, so index 5 reuses the first
      // key char. The result is then interned.
      for( int i = 0; data.length > i; i++ ) {
         data[i] ^= (i % 5 == 0 ? '\\' : i % 5 == 1 ? '\u0010' : i % 5 == 2 ? 'r' : i % 5 == 3 ? '\u001A' : 'b');
      }
      return new String( data ).intern();
   }
}
