/*
 * Holds SFTP-style file attributes and converts them to and from a wire form in which a flag word
 * says which fields follow. The six standard fields live in attributeValues under keys built in
 * the static block, and extended name/value pairs live in extendedAttributes. An unset field is
 * simply absent from its map, which is why getters return null for it. readFrom and the FileInfo
 * constructor both go through the main constructor. writeTo rebuilds the flag word from which
 * getters return non-null values.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class FileAttributes2 {

	private static final String lengthKey;
	private static final String uidKey;
	private static final String gidKey;
	private static final String permissionsKey;
	private static final String modificationTimeKey;
	private static final String accessTimeKey;

	/**
	 * putOrRemove never stores null, so a missing key is the only way a field is unset.
	 */
	private final Map attributeValues;
	/**
	 * Keys are byte arrays, and arrays use identity equality in HashMap. getExtendedAttribute
	 * therefore finds a value only when given the same array instance that was stored.
	 */
	private final Map extendedAttributes;

	private static final String[] encodedStrings;

	static {
		// These six labels are used only by toString, which reads them out of index order.
		String[] strings = new String[6];
		permissionsKey = decode(toChars(""));
		lengthKey = decode(toChars(""));
		uidKey = decode(toChars(""));
		accessTimeKey = decode(toChars(""));
		modificationTimeKey = decode(toChars(""));
		gidKey = decode(toChars(""));
		strings[0] = decode(toChars(""));
		strings[1] = decode(toChars(""));
		strings[2] = decode(toChars(""));
		strings[3] = decode(toChars(""));
		strings[4] = decode(toChars(""));
		strings[5] = decode(toChars(""));
		encodedStrings = strings;
	}

	/**
	 * Any argument may be null, which leaves that attribute unset. Extended entries are copied
	 * into this object's own map, so later changes to the caller's map are not seen, but the byte
	 * arrays themselves are shared.
	 */
	public FileAttributes2(final Long length,
			final Integer uid,
			final Integer gid,
			final Integer permissions,
			final Long modificationTime,
			final Long accessTime,
			final Map extended) {
		this.attributeValues = new HashMap();
		this.extendedAttributes = new HashMap();

		putOrRemove(lengthKey, length, attributeValues);
		putOrRemove(uidKey, uid, attributeValues);
		putOrRemove(gidKey, gid, attributeValues);
		putOrRemove(permissionsKey, permissions, attributeValues);
		putOrRemove(modificationTimeKey, modificationTime, attributeValues);
		putOrRemove(accessTimeKey, accessTime, attributeValues);

		if (extended != null) {
			final Set keys = extended.keySet();
			for (final Iterator i = keys.iterator(); i.hasNext(); ) {
				final byte[] key = (byte[]) i.next();
				// Keys and values are cast to byte[], so any other type throws ClassCastException.
				// A null value leaves that key out.
				putOrRemove(key, (byte[]) extended.get(key), extendedAttributes);
			}
		}
	}

	public FileAttributes2(final FileInfo fileInfo) {
		// Directories ('d') get no length, and uid and gid stay unset. Both times come from the
		// modification time divided by 1000. For example, 1700000123456 becomes 1700000123, so
		// access time always equals modification time here.
		this(fileInfo.getType() == 'd' ? null : new Long(fileInfo.getLength()),
				null,
				null,
				new Integer(fileInfo.getPermissions().toInteger()),
				new Long(fileInfo.getModificationTime() / 1000),
				new Long(fileInfo.getModificationTime() / 1000),
				null);
	}

	public Long getLength() {
		return (Long) attributeValues.get(lengthKey);
	}

	public Integer getUid() {
		return (Integer) attributeValues.get(uidKey);
	}

	public Integer getGid() {
		return (Integer) attributeValues.get(gidKey);
	}

	public Integer getPermissions() {
		return (Integer) attributeValues.get(permissionsKey);
	}

	public Long getModificationTime() {
		return (Long) attributeValues.get(modificationTimeKey);
	}

	public Long getAccessTime() {
		return (Long) attributeValues.get(accessTimeKey);
	}

	public Set getExtendedKeys() {
		return extendedAttributes.keySet();
	}

	public byte[] getExtendedAttribute(final byte[] key) {
		return (byte[]) extendedAttributes.get(key);
	}

	/** Reads SFTP file attributes: flags, then size, uid/gid, permissions, times and extensions as flagged. */
	public static FileAttributes2 readFrom(final InputStream in) throws IOException {
		final long flags = UnsignedInt.readUInt(in);
		// Fields follow the flag word in a fixed order, and each is read only when its bit is set.
		// Bit 0x2 covers uid and gid together, and bit 0x8 covers both times, with access time
		// read before modification time.
		final Long length = (flags & 0x1) != 0 ? new Long(Uint64.readLong(in)) : null;
		// The unsigned value is narrowed to int, so 4294967295 comes back as -1. writeTo masks it
		// back to 4294967295.
		final Integer uid = (flags & 0x2) != 0 ? new Integer((int) UnsignedInt.readUInt(in)) : null;
		final Integer gid = (flags & 0x2) != 0 ? new Integer((int) UnsignedInt.readUInt(in)) : null;
		final Integer permissions = (flags & 0x4) != 0 ? new Integer((int) UnsignedInt.readUInt(in)) : null;
		final Long accessTime = (flags & 0x8) != 0 ? new Long(UnsignedInt.readUInt(in)) : null;
		final Long modificationTime = (flags & 0x8) != 0 ? new Long(UnsignedInt.readUInt(in)) : null;
		Map extended = null;
		if ((flags & 0x80000000L) != 0) {
			extended = new HashMap();
			// The pair count is read once, then that many key/value byte arrays. Java evaluates
			// the put arguments left to right, so each key is read before its value.
			for (long i = UnsignedInt.readUInt(in); i > 0; i--) {
				extended.put(BytesCodec2.read(in), BytesCodec2.read(in));
			}
		}
		return new FileAttributes2(length, uid, gid, permissions, modificationTime, accessTime, extended);
	}

	public static FileAttributes2 fromEntry(final FileInfo fileInfo) {
		return new FileAttributes2(fileInfo);
	}

	public void writeTo(final OutputStream out) throws IOException {
		// If either time is set, both are written, and the missing one is filled in from the
		// other.
		final boolean times = getModificationTime() != null || getAccessTime() != null;
		long flags = 0;
		if (getLength() != null) flags |= 0x1;
		// uid and gid share one bit, so if only one of them is set, neither is written.
		if (getUid() != null && getGid() != null) flags |= 0x2;
		if (getPermissions() != null) flags |= 0x4;
		if (times) flags |= 0x8;
		if (!extendedAttributes.isEmpty()) flags |= 0x80000000L;
		UnsignedInt.writeUInt(flags, out);
		if (getLength() != null) Uint64.writeLong(getLength().longValue(), out);
		if ((flags & 0x2) != 0) {
			// Masking with 0xffffffffL turns a negative int into its unsigned form; for example,
			// -1 is written as 4294967295.
			UnsignedInt.writeUInt(getUid().longValue() & 0xffffffffL, out);
			UnsignedInt.writeUInt(getGid().longValue() & 0xffffffffL, out);
		}
		if (getPermissions() != null) UnsignedInt.writeUInt(getPermissions().longValue() & 0xffffffffL, out);
		if (times) {
			// Access time goes before modification time, matching readFrom. With access time null
			// and modification time 1700, both slots carry 1700.
			UnsignedInt.writeUInt(getAccessTime() != null ? getAccessTime().longValue() : getModificationTime().longValue(), out);
			UnsignedInt.writeUInt(getModificationTime() != null ? getModificationTime().longValue() : getAccessTime().longValue(), out);
		}
		if (!extendedAttributes.isEmpty()) {
			// The count comes before the pairs. Pair order follows HashMap iteration order, not
			// insertion order.
			UnsignedInt.writeUInt(extendedAttributes.size(), out);
			for (final Iterator i = extendedAttributes.keySet().iterator(); i.hasNext(); ) {
				final byte[] key = (byte[]) i.next();
				BytesCodec2.write(key, out);
				BytesCodec2.write((byte[]) extendedAttributes.get(key), out);
			}
		}
	}

	public String toString() {
		// StringBuffer appends an unset attribute as the text null.
		final StringBuffer stringBuffer = new StringBuffer(encodedStrings[5]);
		stringBuffer.append(getLength()).append(encodedStrings[2]);
		stringBuffer.append(getUid()).append(encodedStrings[4]);
		stringBuffer.append(getGid()).append(encodedStrings[1]);
		stringBuffer.append(getPermissions()).append(encodedStrings[3]);
		stringBuffer.append(getModificationTime()).append(encodedStrings[0]);
		stringBuffer.append(getAccessTime());
		return stringBuffer.toString();
	}

	/**
	 * Asserts that the key is non-null. A null value removes the key rather than storing it.
	 */
	private void putOrRemove(final Object key, final Object value, final Map map) {
		Assert.notNull(key);
		if (value != null) {
			map.put(key, value);
		} else {
			map.remove(key);
		}
	}

	private static char[] toChars(String value) {
		char[] chars = value.toCharArray();
		// A one-character input is first XORed with the constant that decode uses at every fifth
		// position.
		if (chars.length == 1) {
			chars[0] ^= 9;
		}
		return chars;
	}

	// XOR-decodes an obfuscated string and interns the result
	private static String decode(char[] chars) {
		// The key cycles through five values by index mod 5, so positions 0, 5 and 10 share one
		// key. The array is changed in place, and the result is interned.
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 85;
					break;
				case 1:
					key = 116;
					break;
				case 2:
					key = 63;
					break;
				case 3:
					key = 114;
					break;
				default:
					key = 9;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

}
