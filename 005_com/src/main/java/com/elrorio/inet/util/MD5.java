/*
 * Computes an MD5 digest, or with the two-argument constructors an HMAC-MD5 value, entirely inside
 * the constructor, and leaves the result in four state words that getHash and toString render as
 * 32 lowercase hex characters. Every constructor sends its input through padMessage, which resets
 * the state and turns the padded bytes into little-endian words, and then through transformBlocks,
 * which runs the four 16-step rounds over each 64-byte block. The keyed constructors repeat that
 * pair for key hashing, the inner hash and the outer hash, so only the last pass decides what
 * getHash returns. String inputs keep only the low byte of each char.
 */
package com.elrorio.inet.util;

public class MD5 {

	/**
	 * The four 32-bit chaining words; padMessage loads their starting values and transformBlocks
	 * accumulates each block into them.
	 */
	int stateA;
	int stateB;
	int stateC;
	int stateD;
	/**
	 * Padded message as little-endian ints, filled by padMessage; its length is always a multiple
	 * of 16, one group per 64-byte block.
	 */
	int[] words;
	int wordCount;
	byte innerPadByte = 0x36;
	byte outerPadByte = 0x5c;
	/**
	 * Key padded with zeros to 64 bytes, or replaced by its 16-byte digest when longer than 64;
	 * only its first 64 bytes are ever XORed with the pads.
	 */
	byte[] keyBlock;
	byte[] message;
	byte[] innerBlock;
	/**
	 * Inner hash result as raw bytes, copied after the 64 outer-pad bytes to form the 80-byte
	 * outerBlock.
	 */
	byte[] innerDigest;
	byte[] outerBlock;

	private static final String[] errorMessages;

	/*

	  Creates an MD5 digest of a string
	*/
	public MD5(String str) {
		// Each char is cut to its low 8 bits, so chars above U+00FF do not hash as their UTF-8
		// encoding.
		byte[] b = new byte[str.length()];
		for(int i=0; i<str.length(); i++)
			b[i] = (byte)(str.charAt(i) & 0xff);
		padMessage(b);
		transformBlocks();
	}
	/*

	  Creates an MD5 digest of a byte array
	*/
	public MD5(byte[] b) {

		padMessage(b);
		transformBlocks();

	}
	/*

	  Creates the inner or outer blocks required to create an Hmac digest
	*/
	public MD5(String message, String key) {

		this.message = new byte[message.length()];
		innerBlock = new byte[64+message.length()];

		for(int i=0; i<message.length(); i++)
			this.message[i] = (byte)(message.charAt(i) & 0xff);
		// A null key skips HMAC and yields the plain MD5 of the message.
		if(key == null) {
			padMessage(this.message);
			transformBlocks();
			return;
		}
		keyBlock = new byte[key.length() > 64 ? key.length() : 64];
		if(key.length() > 64) {
			for(int i=0; i<key.length(); i++)
				keyBlock[i] = (byte)(key.charAt(i) & 0xff);
			padMessage(keyBlock);
			transformBlocks();
			// getHash emits bytes in memory order, so parsing it back as hex recovers the 16 raw
			// digest bytes.
			byte[] b = fromHexString(getHash());
			for(int i=0; i<b.length; i++)
				keyBlock[i] = b[i];
		}
		else {
			for(int i=0; i<key.length(); i++)
				keyBlock[i] = (byte)(key.charAt(i) & 0xff);
		}
		// Example: a 10-char key leaves bytes 10 to 63 zero, giving the 64-byte padded key.
		for(int i=key.length() > 64 ? 16 : key.length(); i<64; i++)
			keyBlock[i] = (byte)(0);
		int i=0;
		// Bytes 0 to 63 hold key XOR 0x36; i then stays at 64 so the message is appended right
		// after them.
		for(; i<64; i++)
			innerBlock[i] = (byte)(keyBlock[i] ^ innerPadByte);
		for(int j=0; j<this.message.length; j++)
			innerBlock[i++] = this.message[j];
		padMessage(innerBlock);
		transformBlocks();
		innerDigest = new byte[16];
		innerDigest = fromHexString(getHash());
		// 64 bytes of key XOR 0x5c followed by the 16-byte inner digest; hashing this block
		// produces the final HMAC in the state words.
		outerBlock = new byte[80];	
		for(i=0; i<64; i++)
			outerBlock[i] = (byte)(keyBlock[i] ^ outerPadByte);
		for(int j=0; j<16; i++,j++)
			outerBlock[i] = innerDigest[j];
		padMessage(outerBlock);
		transformBlocks();
	}
	/*

	  Creates the inner or outer blocks required to create an Hmac digest of a byte array
	*/
	public MD5(byte[] message, byte[] key) {

		this.message = new byte[message.length];
		innerBlock = new byte[64+message.length];
		// An empty key is treated like a null key and returns the plain MD5 of the message.
		if(key == null || key.length == 0) {
			padMessage(message);
			transformBlocks();
			return;
		}
		keyBlock = new byte[key.length > 64 ? key.length : 64];
		if(key.length > 64) {
			// Hashing the key here resets the state words, which the inner and outer passes then
			// reset again before their own use.
			padMessage(key);
			transformBlocks();
			byte[] b = fromHexString(getHash());
			for(int i=0; i<b.length; i++)
				keyBlock[i] = b[i];
		}
		else {
			for(int i=0; i<key.length; i++)
				keyBlock[i] = (byte)(key[i] & 0xff);
		}
		for(int i=key.length > 64 ? 16 : key.length; i<64; i++)
			keyBlock[i] = (byte)(0);
		int i=0;
		for(; i<64; i++)
			innerBlock[i] = (byte)(keyBlock[i] ^ innerPadByte);
		for(int j=0; j<message.length; j++)
			innerBlock[i++] = message[j];
		padMessage(innerBlock);
		transformBlocks();
		innerDigest = new byte[16];
		innerDigest = fromHexString(getHash());
		outerBlock = new byte[80];
		for(i=0; i<64; i++)
			outerBlock[i] = (byte)(keyBlock[i] ^ outerPadByte);
		for(int j=0; j<16; i++,j++)
			outerBlock[i] = innerDigest[j];
		padMessage(outerBlock);
		transformBlocks();
	}
	/*

	  Returns a byte array based on a string used in the outer and inner Hmac blocks.
	*/
	public byte[] fromHexString(String str) {

		// An odd length cannot form whole bytes and is rejected with the second error message.
		if((str.length() & 0x01) != 0)
			throw new IllegalArgumentException(errorMessages[1]); 
		byte[] bytes = new byte[str.length()/2];
		for(int i=0,j=0; i<str.length(); i+=2) {
			int a = hexDigitValue(str.charAt(i));
			int b = hexDigitValue(str.charAt(i+1));
			// Example: "a1" gives a=10 and b=1, so (10<<4)|1 = 161, stored as the byte -95.
			bytes[j++] = (byte)((a << 4) | b);
		}
		return bytes;
	}
	/*

	  Returns the integer value of a hexadecimal character
	*/
	private static int hexDigitValue(char ch) {

		if('0' <= ch && ch <= '9')
			return ch - '0';
		if('a' <= ch && ch <= 'f')
			return ch - 'a' + 10;
		if('A' <= ch && ch <= 'F')
			return ch - 'A' + 10;
		// Any other character throws, with the offending character appended to the first error
		// message.
		throw new IllegalArgumentException(errorMessages[0] + ch);
	}
	/*

	  Returns the function value based on the current abcdi values
	*/
	private static int funcF(int b, int c, int d) {return ((b & c) | (~b & d));}
	/**
	 * Round 2 mixing: takes bits of b where d is set and bits of c where it is clear; funcF does
	 * the same selection with b choosing between c and d.
	 */
	private static int funcG(int b, int c, int d) {return ((b & d) | (c & ~d));}
	private static int funcH(int b, int c, int d) {return (b ^ c ^ d);}
	private static int funcI(int b, int c, int d) {return (c ^ (b | ~d));}

	/**
	 * Each step adds the mixing function, one message word of block i and a 32-bit constant
	 * (written as a subtraction where it is negative as an int), rotates, then adds the previous
	 * word; ints wrap modulo 2^32 as the algorithm needs.
	 */
	private void applyRound1(int i) {
		stateA = stateB + rotateLeft(stateA + funcF(stateB,stateC,stateD) + words[(0+(i*16))] - 0x28955B88, 7);
		stateD = stateA + rotateLeft(stateD + funcF(stateA,stateB,stateC) + words[(1+(i*16))] - 0x173848AA, 12);
		stateC = stateD + rotateLeft(stateC + funcF(stateD,stateA,stateB) + words[(2+(i*16))] + 0x242070DB, 17);
		stateB = stateC + rotateLeft(stateB + funcF(stateC,stateD,stateA) + words[(3+(i*16))] - 0x3E423112, 22);
		stateA = stateB + rotateLeft(stateA + funcF(stateB,stateC,stateD) + words[(4+(i*16))] - 0x0A83F051, 7);
		stateD = stateA + rotateLeft(stateD + funcF(stateA,stateB,stateC) + words[(5+(i*16))] + 0x4787C62A, 12);
		stateC = stateD + rotateLeft(stateC + funcF(stateD,stateA,stateB) + words[(6+(i*16))] - 0x57CFB9ED, 17);
		stateB = stateC + rotateLeft(stateB + funcF(stateC,stateD,stateA) + words[(7+(i*16))] - 0x02B96AFF, 22);
		stateA = stateB + rotateLeft(stateA + funcF(stateB,stateC,stateD) + words[(8+(i*16))] + 0x698098D8, 7);
		stateD = stateA + rotateLeft(stateD + funcF(stateA,stateB,stateC) + words[(9+(i*16))] - 0x74BB0851, 12);
		stateC = stateD + rotateLeft(stateC + funcF(stateD,stateA,stateB) + words[(10+(i*16))] - 0x0000A44F, 17);
		stateB = stateC + rotateLeft(stateB + funcF(stateC,stateD,stateA) + words[(11+(i*16))] - 0x76A32842, 22);
		stateA = stateB + rotateLeft(stateA + funcF(stateB,stateC,stateD) + words[(12+(i*16))] + 0x6B901122, 7);
		stateD = stateA + rotateLeft(stateD + funcF(stateA,stateB,stateC) + words[(13+(i*16))] - 0x02678E6D, 12);
		stateC = stateD + rotateLeft(stateC + funcF(stateD,stateA,stateB) + words[(14+(i*16))] - 0x5986BC72, 17);
		stateB = stateC + rotateLeft(stateB + funcF(stateC,stateD,stateA) + words[(15+(i*16))] + 0x49B40821, 22);
	}
	/**
	 * Round 2 visits the block's words in the order 1, 6, 11, 0, ... stepping by 5 modulo 16.
	 */
	private void applyRound2(int i) {
		stateA = stateB + rotateLeft(stateA + funcG(stateB,stateC,stateD) + words[(1+(i*16))] - 0x09E1DA9E, 5);
		stateD = stateA + rotateLeft(stateD + funcG(stateA,stateB,stateC) + words[(6+(i*16))] - 0x3FBF4CC0, 9);
		stateC = stateD + rotateLeft(stateC + funcG(stateD,stateA,stateB) + words[(11+(i*16))] + 0x265E5A51, 14);
		stateB = stateC + rotateLeft(stateB + funcG(stateC,stateD,stateA) + words[(0+(i*16))] - 0x16493856, 20);
		stateA = stateB + rotateLeft(stateA + funcG(stateB,stateC,stateD) + words[(5+(i*16))] - 0x29D0EFA3, 5);
		stateD = stateA + rotateLeft(stateD + funcG(stateA,stateB,stateC) + words[(10+(i*16))] + 0x02441453, 9);
		stateC = stateD + rotateLeft(stateC + funcG(stateD,stateA,stateB) + words[(15+(i*16))] - 0x275E197F, 14);
		stateB = stateC + rotateLeft(stateB + funcG(stateC,stateD,stateA) + words[(4+(i*16))] - 0x182C0438, 20);
		stateA = stateB + rotateLeft(stateA + funcG(stateB,stateC,stateD) + words[(9+(i*16))] + 0x21E1CDE6, 5);
		stateD = stateA + rotateLeft(stateD + funcG(stateA,stateB,stateC) + words[(14+(i*16))] - 0x3CC8F82A, 9);
		stateC = stateD + rotateLeft(stateC + funcG(stateD,stateA,stateB) + words[(3+(i*16))] - 0x0B2AF279, 14);
		stateB = stateC + rotateLeft(stateB + funcG(stateC,stateD,stateA) + words[(8+(i*16))] + 0x455A14ED, 20);
		stateA = stateB + rotateLeft(stateA + funcG(stateB,stateC,stateD) + words[(13+(i*16))] - 0x561C16FB, 5);
		stateD = stateA + rotateLeft(stateD + funcG(stateA,stateB,stateC) + words[(2+(i*16))] - 0x03105C08, 9);
		stateC = stateD + rotateLeft(stateC + funcG(stateD,stateA,stateB) + words[(7+(i*16))] + 0x676F02D9, 14);
		stateB = stateC + rotateLeft(stateB + funcG(stateC,stateD,stateA) + words[(12+(i*16))] - 0x72D5B376, 20);
	}
	/**
	 * Round 3 visits words stepping by 3 modulo 16, starting at 5.
	 */
	private void applyRound3(int i) {
		stateA = stateB + rotateLeft(stateA + funcH(stateB,stateC,stateD) + words[(5+(i*16))] - 0x0005C6BE, 4);
		stateD = stateA + rotateLeft(stateD + funcH(stateA,stateB,stateC) + words[(8+(i*16))] - 0x788E097F, 11);
		stateC = stateD + rotateLeft(stateC + funcH(stateD,stateA,stateB) + words[(11+(i*16))] + 0x6D9D6122, 16);
		stateB = stateC + rotateLeft(stateB + funcH(stateC,stateD,stateA) + words[(14+(i*16))] - 0x021AC7F4, 23);
		stateA = stateB + rotateLeft(stateA + funcH(stateB,stateC,stateD) + words[(1+(i*16))] - 0x5B4115BC, 4);
		stateD = stateA + rotateLeft(stateD + funcH(stateA,stateB,stateC) + words[(4+(i*16))] + 0x4BDECFA9, 11);
		stateC = stateD + rotateLeft(stateC + funcH(stateD,stateA,stateB) + words[(7+(i*16))] - 0x0944B4A0, 16);
		stateB = stateC + rotateLeft(stateB + funcH(stateC,stateD,stateA) + words[(10+(i*16))] - 0x41404390, 23);
		stateA = stateB + rotateLeft(stateA + funcH(stateB,stateC,stateD) + words[(13+(i*16))] + 0x289B7EC6, 4);
		stateD = stateA + rotateLeft(stateD + funcH(stateA,stateB,stateC) + words[(0+(i*16))] - 0x155ED806, 11);
		stateC = stateD + rotateLeft(stateC + funcH(stateD,stateA,stateB) + words[(3+(i*16))] - 0x2B10CF7B, 16);
		stateB = stateC + rotateLeft(stateB + funcH(stateC,stateD,stateA) + words[(6+(i*16))] + 0x04881D05, 23);
		stateA = stateB + rotateLeft(stateA + funcH(stateB,stateC,stateD) + words[(9+(i*16))] - 0x262B2FC7, 4);
		stateD = stateA + rotateLeft(stateD + funcH(stateA,stateB,stateC) + words[(12+(i*16))] - 0x1924661B, 11);
		stateC = stateD + rotateLeft(stateC + funcH(stateD,stateA,stateB) + words[(15+(i*16))] + 0x1FA27CF8, 16);
		stateB = stateC + rotateLeft(stateB + funcH(stateC,stateD,stateA) + words[(2+(i*16))] - 0x3B53A99B, 23);
	}
	/**
	 * Round 4 visits words stepping by 7 modulo 16, starting at 0.
	 */
	private void applyRound4(int i) {
		stateA = stateB + rotateLeft(stateA + funcI(stateB,stateC,stateD) + words[(0+(i*16))] - 0x0BD6DDBC, 6);
		stateD = stateA + rotateLeft(stateD + funcI(stateA,stateB,stateC) + words[(7+(i*16))] + 0x432AFF97, 10);
		stateC = stateD + rotateLeft(stateC + funcI(stateD,stateA,stateB) + words[(14+(i*16))] - 0x546BDC59, 15);
		stateB = stateC + rotateLeft(stateB + funcI(stateC,stateD,stateA) + words[(5+(i*16))] - 0x036C5FC7, 21);
		stateA = stateB + rotateLeft(stateA + funcI(stateB,stateC,stateD) + words[(12+(i*16))] + 0x655B59C3, 6);
		stateD = stateA + rotateLeft(stateD + funcI(stateA,stateB,stateC) + words[(3+(i*16))] - 0x70F3336E, 10);
		stateC = stateD + rotateLeft(stateC + funcI(stateD,stateA,stateB) + words[(10+(i*16))] - 0x00100B83, 15);
		stateB = stateC + rotateLeft(stateB + funcI(stateC,stateD,stateA) + words[(1+(i*16))] - 0x7A7BA22F, 21);
		stateA = stateB + rotateLeft(stateA + funcI(stateB,stateC,stateD) + words[(8+(i*16))] + 0x6FA87E4F, 6);
		stateD = stateA + rotateLeft(stateD + funcI(stateA,stateB,stateC) + words[(15+(i*16))] - 0x01D31920, 10);
		stateC = stateD + rotateLeft(stateC + funcI(stateD,stateA,stateB) + words[(6+(i*16))] - 0x5CFEBCEC, 15);
		stateB = stateC + rotateLeft(stateB + funcI(stateC,stateD,stateA) + words[(13+(i*16))] + 0x4E0811A1, 21);
		stateA = stateB + rotateLeft(stateA + funcI(stateB,stateC,stateD) + words[(4+(i*16))] - 0x08AC817E, 6);
		stateD = stateA + rotateLeft(stateD + funcI(stateA,stateB,stateC) + words[(11+(i*16))] - 0x42C50DCB, 10);
		stateC = stateD + rotateLeft(stateC + funcI(stateD,stateA,stateB) + words[(2+(i*16))] + 0x2AD7D2BB, 15);
		stateB = stateC + rotateLeft(stateB + funcI(stateC,stateD,stateA) + words[(9+(i*16))] - 0x14792C6F, 21);
	}
	/*

	 Forms words from the byte array, inserts the array's length in the
	 least significant 2 words, initializes the abcd values.

	 stateA =  0x67452301
	 stateB =  0xEFCDAB89
	 stateC =  0x98BADCFE
	 stateD =  0x10325476

	 */
	private void padMessage(byte[] b) {
		// Message length in bits, later written little-endian into the last 8 padded bytes.
		long len = b.length * 8;
		int pad;
		int paddedLen;
		// At least one 0x80 byte and 8 length bytes must fit: 3 bytes pad to 64, while 56 or 60
		// bytes need a second block and pad to 128.
		if((b.length % 64) < 56)
			pad = 64 - (b.length % 64);
		else
			pad = 64 - (b.length % 64) + 64;
		paddedLen = b.length + pad;
		byte[] paddedMessage = new byte[paddedLen];
		for(int i=0; i<b.length; i++)
			paddedMessage[i] = b[i];
		// The 0x80 marker follows the data directly; the remaining padding bytes are already zero
		// because new arrays are zero-filled.
		paddedMessage[b.length] = (byte)0x80;
			for(int i=paddedMessage.length+1; i<paddedLen-8; i++)
				paddedMessage[i] = 0;
		for(int i=0; i < 8; i++) {
			// Example: 3 bytes give len 24, stored as 0x18 at paddedLen-8 and zeros in the 7 bytes
			// after it.
			paddedMessage[paddedLen-8+i] = (byte) (len & 0xff);
			len >>= 8;
		}
		// Resetting the state here lets each padMessage and transformBlocks pair start a fresh
		// hash, which the HMAC constructors depend on.
		stateA = 0x67452301;
		stateB = 0xEFCDAB89; 
		stateC = 0x98BADCFE;
		stateD = 0x10325476; 
		wordCount = paddedLen / 4;
		words = new int[wordCount];
		// Four bytes form one word with the lowest address as the least significant byte.
		for(int i=0; i<paddedLen; i+=4)
			words[(i/4)] = (paddedMessage[i] & 0xff) + ((paddedMessage[i+1] & 0xff) << 8) + ((paddedMessage[i+2] & 0xff) << 16)
				+ ((paddedMessage[i+3] & 0xff) << 24);
	}
	/*

	  Returns a stringified version of the state: a,b,c,d words
	*/
	@Override
	public String toString() {return wordToHex(stateA) + wordToHex(stateB) + wordToHex(stateC) + wordToHex(stateD);}
	/*

	  Returns a stringified version of the state: a,b,c,d words
	*/
	public String getHash() {return toString();}
	/*

	  Processes each 16-word block and updates the state
	*/
	private void transformBlocks() {
		// transformBlocks must follow padMessage, which sets words, wordCount and the starting
		// state; wordCount/16 is the number of 64-byte blocks.
		for(int i=0; i<wordCount/16; i++) {
			// The state before the block is saved so that it can be added back after the four
			// rounds.
			int A=stateA;
			int B=stateB;
			int C=stateC;
			int D=stateD;
			applyRound1(i);
			applyRound2(i);
			applyRound3(i);
			applyRound4(i);
			stateA += A;
			stateB += B;
			stateC += C;
			stateD += D;
		}
	}
	/*

	  Rotates the value left by shift bits.
	*/
	private static int rotateLeft(int value, int shift) {return (value << shift) | (value >>> (32-shift));}
	/*

	  Returns a stringified chunk of a word (8 characters)
	*/
	private static String wordToHex(int i) {
		String s = "";
		for(int j=0; j<4; j++) {
			// Emits the low byte as two hex digits, high nibble first, then shifts in the next
			// byte; 0x01234567 yields "67452301". Only the low 8 bits are read each time, so the
			// sign-extending shift does not change the output.
			s += (Integer.toString((i >> 4) & 0xf, 16) + Integer.toString(i & 0xf, 16));
			i >>= 8;
		}
		return s;
	}


	/*

	  Returns the given exception unchanged
	*/
	private static IllegalArgumentException wrapException(IllegalArgumentException b) { return b;}

	/*

	  Decodes the message strings
	*/
	static {
		// errorMessages gets two entries, indexed 0 and 1 by hexDigitValue and fromHexString.
		String[] out = new String[2];
		int k = 0;
		String in = "";
		int inLength = "".length();
		// Length of the first segment read from in; after that, each segment's length is the char
		// that follows it.
		char j = '\u0017';
		int l = -1;
		while(true) {
			l++;
			char[] chars = in.substring(l, Math.min(l+j, in.length())).toCharArray();
			int count = 1;
			for(int m=0; m<chars.length; m++) 
				chars[m] ^= count ^ (m % 7 == 0 ? 0x42 : m % 7 == 1 ? 0x45 : m % 7 == 2 ? 0x0D : m % 7 == 3 ? 0x0A : m % 7 == 4 ? 0x04 : m % 7 == 5 ? 0x03 : 0x1D);
			out[k++] = new String(chars).intern();
			// l moves past the segment just read, and the loop ends once it reaches the end of in.
			if((l += j) >= inLength)
				break;
			j = in.charAt(l);
		}
		errorMessages = out;
	}
}
