/*
 * Copies one file into a directory as a workflow action. The setters validate and store the two
 * paths, execute hands them to FileOperations.copyPath, and resultMessage is then set around the
 * source's absolute path.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileOperations;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class CopyFileAction extends AbstractAction {

	private static final String DESCRIPTION = decode(toChars(""));

	private static final String[] MESSAGES = {
			decode(toChars("")),
			decode(toChars("")) };

	private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
			new PropertyDescriptor(decode(toChars("")), true, new FileField()),
			new PropertyDescriptor(decode(toChars("")), true,
					new DirectoryField()),
			AbstractAction.LOG_ACTION_DESCRIPTOR };

	public PropertyDescriptor[] getPropertyDescriptors() {
		return DESCRIPTORS;
	}

	public String getDescription() {
		return DESCRIPTION;
	}

	/**
	 * Both paths are kept as plain strings and become File objects only in execute, so nothing is
	 * checked against the file system until the action runs.
	 */
	private String file;
	private String destinationDirectory;

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		Assert.isValidString(file);

		this.file = file;
	}

	public String getDestinationDirectory() {
		return destinationDirectory;
	}

	public void setDestinationDirectory(String destinationDirectory) {
		Assert.isValidString(destinationDirectory);

		this.destinationDirectory = destinationDirectory;
	}

	protected void execute() throws Exception {
		File source = new File(file);
		File destinationDirectory = new File(this.destinationDirectory);
		(new FileOperations()).copyPath(source, destinationDirectory);
		resultMessage = MESSAGES[1] + source.getAbsolutePath()
				+ MESSAGES[0];
	}

	// Prepares a stored constant for decoding
	private static char[] toChars(String s) {
		// Only a single-character literal is masked here with 0xf; decode then masks every
		// character again.
		char[] cs = s.toCharArray();
		if (cs.length == 1) {
			cs[0] ^= 0xf;
		}
		return cs;
	}

	// Restores a stored constant with a repeating XOR key
	private static String decode(char[] cs) {
		// Index i takes the key for i % 5, so index 3 uses key 95; the array is modified in place
		// before becoming an interned String.
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 19;
				break;
			case 1:
				key = 39;
				break;
			case 2:
				key = 6;
				break;
			case 3:
				key = 95;
				break;
			default:
				key = 15;
				break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}

}
