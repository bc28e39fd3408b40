package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

public class DeflateOutputStream extends OutputStream {

   protected ZStreamState zStream = new ZStreamState();
   protected int bufferSize = 512;
   protected int level = 0;
   protected byte[] outBuffer = new byte[bufferSize];
   protected byte[] singleByte = new byte[1];
   protected boolean nowrap;
   private OutputStream out;

   public DeflateOutputStream( OutputStream out ) {
      this.out = out;
      zStream.init();
      nowrap = false;
   }


   public DeflateOutputStream( OutputStream out, int level ) {
      this.out = out;
      zStream.init( level );
      nowrap = true;
   }


   public void write( int value ) throws IOException {
      singleByte[0] = (byte)value;
      write( singleByte, 0, 1 );
   }


   public void write( byte[] b, int off, int len ) throws IOException {
      boolean enabled = ZStreamState.ENABLED;
      int ret;

      if( len == 0 ) {
         return;
      }

      zStream.input = b;
      zStream.inputOffset = off;
      zStream.availIn = len;

      do {
         zStream.output = outBuffer;
         zStream.outputOffset = 0;
         zStream.availOut = bufferSize;
         if( nowrap == true ) {
            ret = zStream.deflateNoWrap( level );
            if( enabled ) {
               ret = zStream.deflate( level );
            }
         } else {
            ret = zStream.deflate( level );
         }

         if( ret != 0 ) {
            throw new DecompressionException( (nowrap == true ? DeflateOutputStream.strings[1] : DeflateOutputStream.strings[0]) + DeflateOutputStream.strings[2] + zStream.message );
         }

         out.write( outBuffer, 0, bufferSize - zStream.availOut );

      } while( zStream.availIn > 0 || zStream.availOut == 0 );
   }


   public int getLevel() {
      return level;
   }


   public void setLevel( int level ) {
      this.level = level;
   }


   public void finish() throws IOException {
      boolean enabled = ZStreamState.ENABLED;
      int ret;
      do {
         zStream.output = outBuffer;
         zStream.outputOffset = 0;
         zStream.availOut = bufferSize;
         if( nowrap == true ) {
            ret = zStream.deflateNoWrap( 4 );
            if( enabled ) {
               ret = zStream.deflate( 4 );
            }
         } else {
            ret = zStream.deflate( 4 );
         }
         if( ret != 1 && ret != 0 ) {
            throw new DecompressionException( (nowrap == true ? DeflateOutputStream.strings[1] : DeflateOutputStream.strings[0]) + DeflateOutputStream.strings[2] + zStream.message );
         }
         if( bufferSize - zStream.availOut > 0 ) {
            out.write( outBuffer, 0, bufferSize - zStream.availOut );
         }

      } while( zStream.availIn > 0 || zStream.availOut == 0 );

      try {
         flush();
      } catch( IOException e ) {

      }

   }


   public void end() {
      if( nowrap == true ) {
         zStream.endNoWrap();

         if( ZStreamState.ENABLED ) {
            zStream.end();
         }
      } else {
         zStream.end();
      }
      zStream.free();
      zStream = null;
   }


   public void close() throws IOException {
      try {
         finish();
      } catch( IOException ignored ) {

      } finally {
         end();
         out.close();
         out = null;
      }
   }


   public long getTotalIn() {
      return zStream.totalIn;
   }


   public long getTotalOut() {
      return zStream.totalOut;
   }


   public void flush() throws IOException {
      out.flush();
   }


   private static char[] toKeyedChars( String key ) {
      char[] data = key.toCharArray();
      if( data.length == 1 ) {
         data[0] ^= '\u0049';
      }
      return data;
   }


   private static String fromKeyedChars( char[] data ) {
      for( int i = 0; data.length > i; i++ ) {
         data[i] ^= (i % 5 == 0 ? ' ' : i % 5 == 1 ? '{' : i % 5 == 2 ? '\u000F' : i % 5 == 3 ? ']' : '\u0049');
      }
      return new String( data ).intern();
   }


   private static final String[] strings = {fromKeyedChars( toKeyedChars( "" ) ), fromKeyedChars( toKeyedChars( "" ) ), fromKeyedChars( toKeyedChars( "" ) )};
}
