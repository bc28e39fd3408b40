/*
 * A closed set of seven named values, each wrapping one string. fromValue maps a string back to
 * its constant by testing the constants in declaration order. Equality, hashing and toString all
 * go by the wrapped string alone. Two private helpers build the string for KIND_7 and the error
 * message from literals when the class loads.
 */
package com.elrorio.inet;

public final class NamedConstant {

   public static final NamedConstant KIND_1 = new NamedConstant( "" );
   public static final NamedConstant KIND_2 = new NamedConstant( "" );
   public static final NamedConstant KIND_3 = new NamedConstant( "" );
   public static final NamedConstant KIND_4 = new NamedConstant( "" );
   public static final NamedConstant KIND_5 = new NamedConstant( "" );
   public static final NamedConstant KIND_6 = new NamedConstant( "" );
   public static final NamedConstant KIND_7 = new NamedConstant( fromKeyedChars( toKeyedChars( "" ) ) );

   private final String value;
   private static final String errorMessage = fromKeyedChars( toKeyedChars( "" ) );


   /**
    * Compares the argument with each constant in turn and returns the first match, so if two
    * constants held equal strings the earlier one would win. A null argument matches none and ends
    * in the IllegalArgumentException.
    */
   public static NamedConstant fromValue( String value ) {
      if( KIND_1.value.equals( value ) ) {
         return KIND_1;
      } else if( KIND_2.value.equals( value ) ) {
         return KIND_2;
      } else if( KIND_3.value.equals( value ) ) {
         return KIND_3;
      } else if( KIND_4.value.equals( value ) ) {
         return KIND_4;
      } else if( KIND_5.value.equals( value ) ) {
         return KIND_5;
      } else if( KIND_6.value.equals( value ) ) {
         return KIND_6;
      } else if( KIND_7.value.equals( value ) ) {
         return KIND_7;
      } else {
         throw new IllegalArgumentException( errorMessage );
      }
   }


   private NamedConstant( String value ) {
      this.value = value;
   }


   public String getValue() {
      return value;
   }


   public boolean equals( Object object ) {
      if( this == object ) {
         return true;
      }

      // Requires the exact same runtime class rather than an instanceof test; the class is final,
      // so this check only screens out null and other types.
      if( object == null || !getClass().equals( object.getClass() ) ) {
         return false;
      }

      final NamedConstant namedConstant = (NamedConstant)object;
      return value.equals( namedConstant.value );
   }


   public int hashCode() {
      return value.hashCode();
   }


   public String toString() {
      return value;
   }


   /**
    * Only a one-char input is changed here, by XOR with a single key char; longer input passes
    * through unchanged to the keyed pass.
    */
   private static char[] toKeyedChars( String key ) {
      char[] data = key.toCharArray();
      if( data.length == 1 ) {
         data[0] ^= ']';
      }
      return data;
   }


   /**
    * XORs each char with one of five key chars picked by i % 5, so index 7 uses the third key
    * char. The result is then interned.
    */
   private static String fromKeyedChars( char[] data ) {
      for( int i = 0; data.length > i; i++ ) {
         data[i] ^= (i % 5 == 0 ? '6' : i % 5 == 1 ? '\u0010' : i % 5 == 2 ? ':' : i % 5 == 3 ? ']' : ']');
      }
      return new String( data ).intern();
   }
}
