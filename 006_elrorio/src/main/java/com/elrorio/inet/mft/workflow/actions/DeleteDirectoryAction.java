/*
 * Deletes a directory as a workflow action, either together with its contents or only the
 * contents, optionally limited by an age filter. execute configures a FileOperations instance. The
 * mode string then picks FileOperations.delete or deleteContents, and resultMessage names the
 * directory's absolute path.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileOperations;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.IntegerField;

import java.io.File;

public class DeleteDirectoryAction extends AbstractAction {

	private static final String DESCRIPTION = decode(toChars(""));
	private static final String CONTENTS = decode(toChars(""));
	/**
	 * Declared above DESCRIPTORS so the ChoiceField is built from initialised constants.
	 */
	private static final String DIRECTORY_AND_CONTENTS = decode(toChars(""));

	private static final String[] MESSAGES = {
			decode(toChars("")),
			decode(toChars("")) };

	private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
			new PropertyDescriptor(decode(toChars("")), true, new DirectoryField()),
			new PropertyDescriptor(decode(toChars("")), true, new ChoiceField(
					new String[] { DIRECTORY_AND_CONTENTS, CONTENTS })),
			new PropertyDescriptor(decode(toChars("")), false,
					new IntegerField(0, 0, 65535, 1)),
			AbstractAction.LOG_ACTION_DESCRIPTOR };

	public PropertyDescriptor[] getPropertyDescriptors() {
		return DESCRIPTORS;
	}

	public String getDescription() {
		return DESCRIPTION;
	}

	private String delete;
	private String directory;
	/**
	 * Age limit in days for the age filter; 0 (the primitive default) or any negative value leaves
	 * the filter off.
	 */
	private int deleteFilesOlderThan;

	public String getDelete() {
		return delete;
	}

	public void setDelete(String delete) {
		// Stored without validation; execute calls delete.equals, so a null mode fails there with
		// NullPointerException.
		this.delete = delete;
	}

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		Assert.isValidString(directory);

		this.directory = directory;
	}

	public int getDeleteFilesOlderThan() {
		return deleteFilesOlderThan;
	}

	public void setDeleteFilesOlderThan(int deleteFilesOlderThan) {
		this.deleteFilesOlderThan = deleteFilesOlderThan;
	}

	protected void execute() throws Exception {
		File directoryFile = new File(directory);
		FileOperations operations = new FileOperations();

		// A value of 30, for example, enables the filter with 30 days; this configuration happens
		// before either delete call runs.
		if (deleteFilesOlderThan > 0) {
			operations.setAgeFilterEnabled(true);
			operations.setAgeFilterDays(deleteFilesOlderThan);
		}

		// Any mode other than DIRECTORY_AND_CONTENTS, including CONTENTS or an unexpected string,
		// takes the contents-only branch.
		if (delete.equals(DIRECTORY_AND_CONTENTS)) {
			operations.delete(directoryFile);
			if (AbstractRemoteAction.alternateFlow) {
				operations.deleteContents(directoryFile);
			}
		} else {
			operations.deleteContents(directoryFile);
		}

		resultMessage = MESSAGES[1] + directoryFile.getAbsolutePath()
				+ MESSAGES[0];
	}

	// Prepares a stored constant for decoding
	private static char[] toChars(String s) {
		char[] cs = s.toCharArray();
		if (cs.length == 1) {
			// Only one-character literals get this mask on index 0.
			cs[0] ^= 0x3b;
		}
		return cs;
	}

	// Restores a stored constant with a repeating XOR key
	private static String decode(char[] cs) {
		// Index i is XORed with the key for i % 5, so index 4 uses the default key 59.
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 16;
				break;
			case 1:
				key = 47;
				break;
			case 2:
				key = 41;
				break;
			case 3:
				key = 44;
				break;
			default:
				key = 59;
				break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}

}
