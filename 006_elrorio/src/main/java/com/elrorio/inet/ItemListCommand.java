package com.elrorio.inet;


import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ItemListCommand extends AbstractCommand {

	private final FileEntry3[] items;

	public ItemListCommand(Session session, long c, FileEntry3[] items) {
		super(session, c);
		Assert.notNull(items);
		this.items = items;
	}

	public FileEntry3[] getItems() {
		return items;
	}

	public String getName() {
		return strings[0];
	}
	public String getParametersString() {
		StringBuffer parametersString = new StringBuffer(strings[2]).append(id);
		parametersString.append(strings[1]);
		for (int index = 0, length = items.length; index < length; ++index) {
			if (index > 0) {
				parametersString.append("");
			}
			parametersString.append(items[index]);
		}
		parametersString.append("");

		return parametersString.toString();
	}

	protected void accept(EventHandler handler) {
		((ItemListCommandHandler) handler).handle(this);
	}

	private static final String[] strings = new String[3];
	static {
		strings[0] = decryptString(decodeChars(""));
		strings[1] = decryptString(decodeChars(""));
		strings[2] = decryptString(decodeChars(""));
	}
	private static char[] decodeChars(String str){
		char[] value = str.toCharArray();
		if (value.length == 1) {
			value[0] ^= 78;
		}
		return value;
	}
	// XOR-decodes an obfuscated string literal
	private static String decryptString(char[] value){
		char[] temp = value;
		for (int i = 0, length = value.length; i < length; i++) {
			char prefix = 'N';
			switch (i % 5) {
				case 0:
					prefix = '\u0005';
					break;
				case 1:
					prefix = '~';
					break;
				case 2:
					prefix = 'H';
					break;
				case 3:
					prefix = 'z';
					break;
			}
			value[i] = (char) (temp[i] ^ prefix);
		}
		return new String(value).intern();
	}
}
