/*
 * Ensures a directory exists, creating any missing parents with File.mkdirs. It fails with an
 * IOException naming the path when creation fails or when a regular file already occupies that
 * path. On success, resultMessage names the directory's absolute path.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;
import java.io.IOException;

public class CreateDirectoryAction extends AbstractAction {

	private static final String DESCRIPTION = decode(toChars(""));

	private static final String[] MESSAGES = {
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")) };

	private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
			new PropertyDescriptor(decode(toChars("")), true, new DirectoryField()),
			AbstractAction.LOG_ACTION_DESCRIPTOR };

	public PropertyDescriptor[] getPropertyDescriptors() {
		return DESCRIPTORS;
	}

	public String getDescription() {
		return DESCRIPTION;
	}

	private String directory;

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		Assert.isValidString(directory);

		this.directory = directory;
	}

	protected void execute() throws Exception {
		File dir = new File(directory);

		// An existing directory is accepted unchanged, so running the action twice succeeds both
		// times.
		if (!dir.exists()) {
			// mkdirs returns false when any part of the path could not be created, and that
			// becomes an IOException carrying the absolute path.
			if (!dir.mkdirs()) {
				throw new IOException(MESSAGES[1]
						+ dir.getAbsolutePath());
			}
			if (AbstractRemoteAction.alternateFlow && dir.isFile()) {
				throw new IOException(MESSAGES[1]
						+ dir.getAbsolutePath());
			}
		} else if (dir.isFile()) {
			// The path exists but is a regular file, so it cannot serve as the directory.
			throw new IOException(MESSAGES[1]
					+ dir.getAbsolutePath());
		}

		resultMessage = MESSAGES[2] + dir.getAbsolutePath()
				+ MESSAGES[0];
	}

	// Prepares a stored constant for decoding
	private static char[] toChars(String s) {
		char[] cs = s.toCharArray();
		if (cs.length == 1) {
			// Only single-character literals get this XOR; decode masks every character
			// afterwards.
			cs[0] ^= 0x3f;
		}
		return cs;
	}

	// Restores a stored constant with a repeating XOR key
	private static String decode(char[] cs) {
		// For example, index 6 gives 6 % 5 = 1 and key 120.
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 73;
				break;
			case 1:
				key = 120;
				break;
			case 2:
				key = 45;
				break;
			case 3:
				key = 116;
				break;
			default:
				key = 63;
				break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}

}
