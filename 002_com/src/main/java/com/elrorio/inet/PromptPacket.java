/*
 * Packet of type 60 holding a prompt text and a language tag, both non-null. Each string is
 * converted to bytes with its own charset name and written as a block by BytesCodec2. readFrom
 * decodes the two blocks in the same order with the same charset names, so the prompt-then-tag
 * order must stay the same on both sides.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PromptPacket extends Packet {

	public static final int TYPE_PROMPT = 60;

	private final String prompt;
	private final String languageTag;

	/**
	 * Only the two blocks are read here. Packet's own part, which writeTo writes first, must
	 * already have been consumed by the caller. An unknown charset name surfaces as
	 * UnsupportedEncodingException, an IOException.
	 */
	public static PromptPacket readFrom(InputStream in) throws IOException {
		
		Assert.notNull(in);
		
		String prompt = new String(BytesCodec2.readBlock(in), strings[1]);
		String languageTag = new String(BytesCodec2.readBlock(in), strings[0]);
		
		return new PromptPacket(prompt, languageTag);
	}

	public PromptPacket(String prompt, String languageTag) {
		super(TYPE_PROMPT);
		
		Assert.notNull(prompt);
		Assert.notNull(languageTag);
		
		this.prompt = prompt;
		this.languageTag = languageTag;
	}

	public String getPromt() {
		return prompt;
	}

	public String getLanguageTag() {
		return languageTag;
	}

	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(out);
		// String.getBytes with a charset name can throw UnsupportedEncodingException, which fits
		// the declared IOException.
		BytesCodec2.writeBlock(prompt.getBytes(strings[1]), out);
		BytesCodec2.writeBlock(languageTag.getBytes(strings[0]), out);
	}

	// Object

	public String toString() {

		StringBuffer sb = new StringBuffer();
		sb.append(strings[3]);
		sb.append(strings[4]).append(prompt);
		sb.append(strings[2]).append(languageTag).append("");

		return sb.toString();
	}
	
	private static String unmaskString(char[] s) {
		int len = s.length;
		final int mask_byte_len = 5;
		int[] maskBytes = new int[mask_byte_len];
		maskBytes[0] = 0x0000007b;
		maskBytes[1] = 0x00000020;
		maskBytes[2] = 0x00000036;
		maskBytes[3] = 0x0000001c;
		maskBytes[4] = 0x0000003b;
		for (int pos=0; len > pos; pos++) {
			s[pos] ^= maskBytes[pos % mask_byte_len];
		}
		return new String(s).intern();
	}

	private static final String[] strings = {
		unmaskString(toMaskedChars("")),
		unmaskString(toMaskedChars("")),
		unmaskString(toMaskedChars("")),
		unmaskString(toMaskedChars("")),
		unmaskString(toMaskedChars(""))
	};
	
	private static char[] toMaskedChars(String s) {
			char[] result = s.toCharArray();
			if (result.length == 1) {
				result[0] = (char) (result[0] ^ 0x3b); 
			}
			return result;
	}	
}
