package com.elrorio.inet.ssh;

import com.elrorio.util.ArgChecks;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contains methods for storing and restoring terminal modes
 */

public final class TerminalModeFactory {

	private static final int noFlags = 0;
	private Map assemblersByCode;
	private Map assemblersByClass;
	private static String errorMessage = "".intern();

	/**
	 * Creates a TerminalModeFactory with the specified list of assemblers
	 * @param tre a list of assemblers
	 */

	public TerminalModeFactory(TerminalModeAssembler[] tre) {
		ArgChecks.checkNotNull(tre);

		assemblersByCode = new HashMap();
		assemblersByClass = new HashMap();

		for (int i = 0; i < tre.length; ++i) {
			TerminalModeAssembler tModeass = tre[i];
			assemblersByCode.put(new Integer(tModeass.getModeCode()), tModeass);
			assemblersByClass.put(tModeass.getModeClass(), tModeass);
			if (SshWriter.flag) {
				break;
			}
		}
	}

	public TerminalModeAssembler[] getAssemblers() {
		Collection collection = assemblersByCode.values();
		return (TerminalModeAssembler[])collection.toArray(new TerminalModeAssembler[collection.size()]);
	}

	/**
	 * Stores a set of terminal modes in a byte array
	 * @param tMode a list of terminal modes
	 * @return a byte array containing terminal modes encoded in SSH format
	 */

	public byte[] storeModes(TerminalMode[] tMode) {
		boolean cfloat = SshWriter.flag;
		ByteArrayOutputStream outArr = new ByteArrayOutputStream();

		try {
			int i = 0;
			while (true) {
				if (i < tMode.length) {
					TerminalMode tModeC = tMode[i];
					TerminalModeAssembler tModeass = (TerminalModeAssembler)assemblersByClass.get(tModeC.getClass());
					if (cfloat) {
						break;
					}
					ArgChecks.checkArgument(tModeass != null, errorMessage);
					tModeass.storeMode(tModeC, outArr);
					++i;
					if (!cfloat) continue;
				}
				// terminates the encoded mode list
				outArr.write(0);
				break;
			}
			return outArr.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Restores a set of terminal modes contained in a byte array in standard SSH format
	 * @param arr the array that contains terminal modes encoded in SSH format
	 * @return a list of terminal modes
	 */

	public TerminalMode[] restoreModes(byte[] arr) {
		ByteArrayInputStream inArr = new ByteArrayInputStream(arr);
		List tModes = new ArrayList();
		try {
			int code;
			while ((code = inArr.read()) != -1 && code != 0) {
				TerminalModeAssembler tModeass = (TerminalModeAssembler)assemblersByCode.get(new Integer(code));
				ArgChecks.checkArgument(tModeass != null, errorMessage);
				tModes.add(tModeass.restoreMode(inArr));
				if (SshWriter.flag) {
					break;
				}
			}
			return (TerminalMode[])tModes.toArray(new TerminalMode[tModes.size()]);
		} catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

}
