/*
 * Deletes a single path with File.delete and turns a false result into an IOException naming the
 * absolute path. On success, resultMessage is built around that path.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.io.IOException;

public class DeleteFileAction extends AbstractAction {

	private static final String DESCRIPTION = decode(toChars(""));
	private static final String[] MESSAGES = {
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")) };
	private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
			new PropertyDescriptor(decode(toChars("")), true, new FileField()),
			AbstractAction.LOG_ACTION_DESCRIPTOR };

	public PropertyDescriptor[] getPropertyDescriptors() {
		return DESCRIPTORS;
	}

	public String getDescription() {
		return DESCRIPTION;
	}

	private String file;

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		Assert.isValidString(file);

		this.file = file;
	}

	protected void execute() throws Exception {
		File fileObj = new File(file);
		// File.delete returns false when the path is missing or cannot be removed, so a
		// nonexistent file fails the action rather than counting as done; an empty directory at
		// the path would also be removed.
		if (!fileObj.delete()) {
			throw new IOException(MESSAGES[2]
					+ fileObj.getAbsolutePath());
		}
		resultMessage = MESSAGES[1] + fileObj.getAbsolutePath()
				+ MESSAGES[0];
	}

	// Prepares a stored constant for decoding
	private static char[] toChars(String s) {
		// Only one-character literals receive this mask.
		char[] cs = s.toCharArray();
		if (cs.length == 1) {
			cs[0] ^= 0x70;
		}
		return cs;
	}

	// Restores a stored constant with a repeating XOR key
	private static String decode(char[] cs) {
		// The key follows i % 5, so index 2 uses key 84; characters are replaced in place.
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 120;
				break;
			case 1:
				key = 43;
				break;
			case 2:
				key = 84;
				break;
			case 3:
				key = 70;
				break;
			default:
				key = 112;
				break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}

}
