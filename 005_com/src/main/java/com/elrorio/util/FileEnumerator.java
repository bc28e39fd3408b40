/*
 * Walks a directory tree depth-first without recursion and hands back matching File objects one at
 * a time through Enumeration. The walk's position lives in currentPath, the names listing of that
 * directory, and childIndexes, which acts as a stack of the next index to read at each depth. Both
 * hasMoreElements and nextElement call advance only while advancePending is set, so each lookahead
 * element is found once and repeated hasMoreElements calls skip nothing.
 */
package com.elrorio.util;

import java.io.File;
import java.util.Enumeration;

public class FileEnumerator
		implements Enumeration {

	public static final boolean DEBUG = false;
	public static final int MAX_DEPTH = 100;
	public static final int MAX_ENTRIES = 1000;
	String rootPath = null;
	String currentPath = null;
	int depth = 0;
	/**
	 * Entry d is the index of the next name to examine in the listing at depth d, so MAX_DEPTH
	 * limits how deep the walk can go.
	 */
	int[] childIndexes = new int[MAX_DEPTH];
	boolean recursive;
	boolean includeDirectories;
	boolean matchPath;
	String pattern;
	boolean hasNext = false;
	File nextFile = null;
	boolean advancePending = true;
	String[] names = null;
	private static final String errorMessage = decode("");
	
	public FileEnumerator(String path, String pattern, boolean recursive, boolean includeDirectories, boolean matchPath) {
		File file = new File(path);
		try {
			rootPath = file.getCanonicalPath();
		} catch (Exception e) {
			System.err.println(errorMessage);
			rootPath = file.getAbsolutePath();
		}
		currentPath = rootPath;
		for (int k = 0; k < MAX_DEPTH; k++)
			childIndexes[k] = 0;
		this.pattern = pattern;
		this.recursive = recursive;
		this.includeDirectories = includeDirectories;
		this.matchPath = matchPath;
		// If the root can't be listed, the first advance sees null names at depth 0, pops to -1
		// and reports no elements.
		names = new File(rootPath).list();
	}

	// strings are stored XOR-scrambled and restored when the class is loaded
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int k = 0; k < chars.length; k++) {
			int key;
			switch (k % 5) {
			case 0:
				key = 44;
				break;
			case 1:
				key = 41;
				break;
			case 2:
				key = 71;
				break;
			case 3:
				key = 62;
				break;
			default:
				key = 62;
				break;
			}
			chars[k] = (char) (chars[k] ^ key);
		}
		return new String(chars).intern();
	}
	
	public Object nextElement() {
		if (advancePending)
			advance();
		advancePending = true;
		return nextFile;
	}
	
	public boolean hasMoreElements() {
		if (advancePending)
			advance();
		return hasNext;
	}
	
	private void advance() {
		while (depth != -1 && advancePending) {
			// The current level is done, so pop one depth, cut the last component off currentPath
			// (e.g. /a/b/ to /a/b, then /a) and re-list the parent. Its index was bumped before
			// descending, so it resumes at the next sibling.
			if (names == null || childIndexes[depth] == names.length) {
				depth--;
				if (depth < 0)
					break;
				if (currentPath.endsWith(File.separator)) {
					currentPath = currentPath.substring(0, currentPath.length() - File.separator.length());
				}
				currentPath = currentPath.substring(0, currentPath.lastIndexOf(File.separator));
				names = new File(currentPath).list();
				continue;
			}
			String name = names[childIndexes[depth]];
			File file = new File(currentPath + File.separator + names[childIndexes[depth]]);
			boolean rv = file.isDirectory();
			if (rv) {
				// Directories are never tested against the pattern; the two flags alone decide
				// whether each is skipped, descended into, returned, or both.
				if (!recursive && !includeDirectories) {
					childIndexes[depth]++;
					continue;
				}
				if (recursive && !includeDirectories) {
					// descend into the directory without returning it
					try {
						currentPath = file.getCanonicalPath();
					} catch (Exception e) {
						System.err.println(errorMessage);
						currentPath = file.getAbsolutePath();
					}
					childIndexes[depth]++;
					depth++;
					childIndexes[depth] = 0;
					names = new File(currentPath).list();
					continue;
				}
				if (!recursive) {
					// return the directory without descending into it
					childIndexes[depth]++;
					nextFile = file;
					advancePending = false;
					hasNext = true;
					return;
				}
				// return the directory and descend into it
				try {
					currentPath = file.getCanonicalPath();
				} catch (Exception e) {
					currentPath = file.getAbsolutePath();
				}
				childIndexes[depth]++;
				nextFile = file;
				advancePending = false;
				hasNext = true;
				depth++;
				childIndexes[depth] = 0;
				names = new File(currentPath).list();
				return;
			}
			// getPath is currentPath plus separator plus name, so matchPath tests the full path
			// instead of the bare name.
			boolean fileMatches = matchPath ? matches(pattern, file.getPath()) : matches(pattern, file.getName());
			if(fileMatches) {
				childIndexes[depth]++;
				nextFile = file;
				advancePending = false;
				hasNext = true;
				return;
			} else {
				childIndexes[depth]++;
			}
		}
		// Leaving the loop with depth still >= 0 means an element was found; only an emptied stack
		// ends the walk.
		if (depth != -1)
			return;
		nextFile = null;
		hasNext = false;
		advancePending = false;
	}
	
	/**
	 * The pattern holds '|'-separated alternatives: '?' matches one character and '*' matches any
	 * run, empty included. For '*', the rest of the pattern (later alternatives included) is tried
	 * on each suffix, starting from the empty one: "*.txt" on "a.txt" fails for "", "t", "xt" and
	 * "txt", then succeeds on ".txt".
	 */
	public boolean matches(String pattern, String name) {
		int j = 0;
		while (true) {
			int i = 0;
			while (true) {
				boolean nameEnded = i >= name.length();
				boolean alternativeEnded = j >= pattern.length() || pattern.charAt(j) == '|';
				if (nameEnded && alternativeEnded)
					return true;
				if (nameEnded || alternativeEnded)
					break;
				char c = pattern.charAt(j);
				if (c == '*') {
					j++;
					for (int k = name.length(); k >= i; k--) {
						if (matches(pattern.substring(j), name.substring(k))) {
							return true;
						}
					}
					break;
				}
				if (c != '?' && c != name.charAt(i))
					break;
				j++;
				i++;
			}
			// try the next '|'-separated alternative
			j = pattern.indexOf('|', j);
			// With no further '|', every alternative has failed; otherwise j steps past the bar
			// and the name is scanned again from its start.
			if (j == -1)
				return false;
			j++;
		}
	}								    
}
