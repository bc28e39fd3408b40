package com.elrorio.filewatch;

import com.elrorio.util.IoUtils;
import com.elrorio.util.filter.DebugFlags;
import com.elrorio.util.filter.NameMatcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Class designed to provide file IO services.
 */
public class FileCopier {

	private Set<FileCopyListener> listeners = new CopyOnWriteArraySet<FileCopyListener>();
	private volatile boolean ageFilter = false;
	private volatile int maxAgeDays = 0;

	public byte[] readFile(File file) throws IOException {
		return IoUtils.readBytes(file);
	}

	/**
	 * Adds the specified copy event listener.
	 * @param listener a non-null reference to a listener.
	 */
	public void addListener(FileCopyListener listener) {
		listeners.add(listener);
	}

	/**
	 * Appends the contents of the source file to the end of the target file.
	 * The target must not be a directory.
	 * @throws IOException if an error occurs.
	 */
	public void appendFile(File source, File target) throws IOException {
		
		if( source==null ) {
			return;
		}
		if( source.isFile() && !target.isDirectory() ) {
			IoUtils.copyFileToStream(source, new FileOutputStream(target, true));
			return;
		}
		if( source.isDirectory() ) {
			throw new IOException(messages[4] + source.getAbsolutePath());
		} 
		if( target.isDirectory() ) {
			throw new IOException(messages[5] + target.getAbsolutePath());
		}
	}

	/**
	 * Appends the specified content byte array to the end of the target file.
	 * @param content a non-null reference to some bytes to append.
	 * @throws IOException if an error occurs.
	 */
	public void appendBytes(byte[] content, File target) throws IOException {
		IoUtils.writeBytes(content, new FileOutputStream(target, true));
	}

	/**
	 * Appends a sub-range of the supplied byte array to the end of the target file.
	 * @param content a non-null reference to some bytes to append.
	 * @param startPos position within the supplied array to begin the copy from.
	 * @param length the number of bytes to append.
	 * @throws IOException if an error occurs.
	 */
	public void appendBytesRange(byte[] content, int startPos, int length, File target) throws IOException {
		OutputStream out = new FileOutputStream(target, true);
		try {
			out.write(content, startPos, length);
		}
		finally {
			IoUtils.closeQuietly(out);
		}
	}

	/**
	 * Appends a series of files onto the end of a target file. Each source
	 * will be appended in the order provided, with no delimiting or header/footer
	 * added.
	 * @param sources a non-null reference to a list of files to copy.
	 * @throws IOException if an error occurs. If an error occurs it is most likely that
	 * one or more of the source files has been partially appended. If you want
	 * to implement an all-or-none policy, it is recommended that you write the
	 * contents of the source files to a temporary directory, verify that writes
	 * to these files were successfully, and then copy all the files from the
	 * temporary directory into the target directory.
	 */
	public void appendFiles(File[] sources, File target) throws IOException {
		for (File source : sources) {
			appendFile(source, target);
		}
	}

	/**
	 * Appends a series of files onto the end of a target file. Each source
	 * will be appended in the order provided, with no delimiting or header/footer
	 * added. This method performs the same function as appendFiles(File[],File)
	 * but allows an arbitrary Enumeration to be used to hold the list of source
	 * files.
	 * @param sources a non-null reference to a list of files to copy.
	 * @throws IOException if an error occurs. If an error occurs it is most likely that
	 * one or more of the source files has been partially appended. If you want
	 * to implement an all-or-none policy, it is recommended that you write the
	 * contents of the source files to a temporary directory, verify that writes
	 * to these files were successfully, and then copy all the files from the
	 * temporary directory into the target directory.
	 */
	public void appendFiles(Enumeration sources, File target) throws IOException {
		while (sources.hasMoreElements()) {
			File source = (File)sources.nextElement();
			appendFile(source, target);
		}
	}

	/**
	 * Clears the contents of the specified directory.
	 * @param directory the directory to empty.
	 * @throws IOException if an error occurs.
	 */
	public void clearDirectory(File directory) throws IOException {
		if( directory == null || !directory.exists() 
				|| !directory.isDirectory() ) {
			return;
		}
		directory.getAbsolutePath();
		String[] entries = directory.list();
		if( entries == null ) {
			return;
		}
		for (String entry : entries) {
			delete(new File(directory, entry));
		}
	}

	/**
	 * Performs a smart copy. Depending on the type of the source and target
	 * file, the following copy behavior occurs:
	 * 
	 * <ul>
	 * <li>source=file, target=file: source is copied to target, overwriting any existing
	 * file.</li>
	 * <li>source=file, target=directory: source is copied into the target directory
	 * with the same name. If the target directory already contains a file with a same
	 * name, it will be overwritten.</li>
	 * <li>source=directory, target=directory: source is recursively copied into
	 * the target directory, maintaining the existing file/directory structure within
	 * the source.</li>
	 * </ul>
	 * @param source a non-null reference to the source file/directory.
	 * @param target a non-null reference to the target file/directory.
	 * @throws IOException if an error occurs.
	 */
	public void copy(File source, File target) throws IOException {
		File validSource = source;
		if( validSource==null || !validSource.exists()||!source.isFile() ) {
			if( source==null || !source.exists() ) {
                throw new IOException(
                    messages[14] +
                    (         (source!=null) ?
                              source.getAbsolutePath() :
                              messages[13]
                    ) +
                    messages[12]
                );
            }
		}
		if( source.isFile() && !target.isDirectory() ) {
			copyFileContents(source, target);
			return;
		}
		if( source.isFile() && target.isDirectory() ) {
			copyIntoDirectory(source, target);
			return;
		}
		if( source.isDirectory() && target.isDirectory() ) {
			copyRecursive(source, target);
			return;
		} 
		throw new IOException( 
				messages[11] +  
        		source.getAbsolutePath()+
        		messages[10]+
        		target.getAbsolutePath()
		);
	}

	/**
	 * Copies a list of files or directories into a target directory.
	 * @param sources a list of files or directories to copy; null is ignored.
	 * @param target a non-null reference to a target directory.
	 */
	public void copyFiles(File[] sources, File target) throws IOException {
		if( sources==null)
		{
			return;
		}
		for (File source : sources ) {
			copy(source, target);
		}
	}

	/**
	 * Copies a list of files or directories into a target directory.
	 * @param sources a non-null reference to a list of files or directories to copy.
	 * @param target a non-null reference to a target directory.
	 */
	public void copyFiles(Enumeration sources, File target) throws IOException {
		while(sources.hasMoreElements()) {
			copy((File)sources.nextElement(), target);
		}
	}

	/**
	 * Performs a recursive tree copy such that the directory structure of the
	 * source is maintained within the target.
	 * @param source a non-null reference to the source directory.
	 * @param target a non-null reference to the target directory.
	 * @param recursive if true, a directory with the source's name is created inside
	 * the target and the tree is copied into it; if false, the contents of the source
	 * are copied directly into the target.
	 * @throws IOException if an error occurs.
	 */
	public void copyTree(File source, File target, boolean recursive) throws IOException {

		if( source==null || !source.exists() 
				|| !source.isDirectory() ) {
			return;
		}
		File sourceObject = source;
		File targetObject = target;
		if( recursive ) {
			sourceObject = source;
			targetObject = new File(target, source.getName());
		} 

		if( !isExistingDirectory(targetObject) ) {
			boolean ok = targetObject.mkdirs();
			if( !ok ) {
				throw new IOException(messages[9]);
			}
			copyLastModified(sourceObject, targetObject);
		}

		File[] files = sourceObject.listFiles();
		if( files == null ) {
			return;
		}
		File currentEntry;
		for (int i=0, nEntries=files.length; i<nEntries; i++) {
			currentEntry = files[i];
			if( currentEntry.isFile() && targetObject.isDirectory() ) {
				copyIntoDirectory(currentEntry, targetObject);
			} else if( currentEntry.isDirectory() && targetObject.isDirectory() ) {
				copyTree(currentEntry, targetObject, true);
			} else {				
				throw new IOException(
                        messages[11] +
                        source.getAbsolutePath()+
                        messages[10]+
                        target.getAbsolutePath()
				);
			}
		}
	}

	/**
	 * Deletes a list of files.
	 */
	public void deleteFiles(File[] sources) throws IOException {
		for (File source : sources) {
			delete(source);
		}
	}

	/**
	 * Deletes all the files matching the specified search pattern.
	 * @param pattern a search pattern.
	 */
	public void deleteMatching( File d, String pattern ) throws Exception {
		File directory = d;
		if( directory==null )
                directory = new File("");
		File[] matches = directory.listFiles();
		pattern = encodeName(pattern);
		NameMatcher filter = 
							 new DebugFlags()
                               .build()
								.compile(pattern);
		boolean deletionError = false;
		if( matches==null )
			return;
		for ( File match : matches ) {
			if( !match.isFile() ) {
				continue; // delete files only
			} else if( filter.matches(match.getName()) ) {
				try {
					delete(match);
				} catch( IOException ioe ) {
					deletionError = true;
				}
			}
		}
		if( deletionError ) {
			throw new IOException(
				messages[8]
				+ directory.getAbsolutePath()
			);
		}
	}

	/**
	 * Deletes the specified file/directory. If the supplied file is a directory,
	 * then it and all its children (including sub-directories) are deleted.
	 * While the age filter is enabled, files that are not old enough and
	 * directories that are not empty are kept.
	 * @param file a non-null reference to a file or directory to delete.
	 * @throws IOException if an error occurs.
	 */
	public void delete(File file) throws IOException {
		if( file==null || !file.exists() ) {
			return;
		}
		String deletedFilename = file.getAbsolutePath();
		if( file.isFile() ) {
			if( ageFilter && !isOlderThan(file, maxAgeDays) ) {
				return;
			}
		} else {
			File[] childEntries = file.listFiles();
			if( childEntries != null ) {
				for (int i=0, nEntries=childEntries.length; i<nEntries; i++) {
					delete(childEntries[i]);
				}
			}
			if( ageFilter ) {
				if( file.listFiles().length!=0 ) {
					return;
				}
			}
		}
		boolean deleted = file.delete();
		if( deleted ) {
			fireDeleted(deletedFilename);
		} else {
			throw new IOException(messages[2] +
				deletedFilename
			);
		}
	}

	/**
	 * Moves a file into the specified target directory. Moving is accomplished
	 * by copying the file and then deleting it.
	 * @param source a non-null file to move.
	 * @param directory a non-null reference to the target directory.
	 * @throws IOException if an error occurs.
	 */
	public void move(File source, File directory) throws IOException {
		moveFiles(new File[] { source }, directory);
	}
	
	/**
	 * Moves the specified files into the specified target directory.
	 */
	public void moveFiles(File[] sources, File directory) throws IOException {
		if( sources==null ) {
			throw new IOException(messages[0]);
		}
		copyFiles(sources, directory);
		deleteFiles(sources);
	}
	
	/**
	 * Moves the files represented by the supplied Enumeration into the directory
	 * specified.
	 */
	public void moveFiles(Enumeration sources, File directory) throws IOException {		
		Vector sourceList = new Vector();
		while(sources.hasMoreElements()) {
			sourceList.add(sources.nextElement());
		}
		File[] sourceFiles = new File[sourceList.size()];
		for (int i=0; i<sourceList.size(); i++) {			
			sourceFiles[i] = (File)sourceList.get(i);
		}
		moveFiles(sourceFiles, directory);
	}    

	public void removeListener(FileCopyListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Sets the age in days that a file must have reached before it is deleted
	 * while the <i>age filter</i> is enabled.
	 * @see FileCopier#setAgeFilter(boolean)
	 */
	public void setMaxAgeDays(int days) {
		maxAgeDays = days;
	}
	
	/**
	 * Enables or disables the <i>age filter</i> applied when deleting files.
	 * @see FileCopier#setMaxAgeDays(int)
	 */
	public void setAgeFilter(boolean condition) {
		ageFilter = condition;
	}
	
	/**
	 * Fires an event describing a file copy.
	 * @param source a non-null reference to the source file.
	 * @param target a non-null reference to the target file.
	 */
	protected void fireCopied(File source, File target) {
		FileCopiedEvent event = new FileCopiedEvent(
										this, 
										source.getAbsolutePath(),
										target.getAbsolutePath()
		);
		for (FileCopyListener listener : listeners) {
			listener.fileCopied(event);
		}
	}
	
	/**
	 * Fires an event describing a file deletion.
	 * @param deletedFile a non-null absolute filename that was just deleted.
	 */
	protected void fireDeleted(String deletedFile) {
		FileDeletedEvent event = new FileDeletedEvent(
										this, 
										deletedFile
		);
		for (FileCopyListener listener : listeners) {
			listener.fileDeleted(event);
		}
	}

	/**
	 * Fires an event describing a file move.
	 * @param source a non-null reference to the source file.
	 * @param target a non-null reference to the target file.
	 */
	protected void fireMoved(String source, String target) {
		FileMovedEvent event = new FileMovedEvent(
										this, 
										source,
										target
		);
		for (FileCopyListener listener : listeners) {
			listener.fileMoved(event);
		}
	}
	
	/**
	 * Replaces every delimiter token in the name with a replacement string.
	 */
	private static String encodeSegments(String name) {
		StringBuilder sb;
		StringTokenizer st = new StringTokenizer(name, "", true);
		if( !st.hasMoreElements() ) {
			return name;
		} else {
			sb = new StringBuilder();
		}
		String current;
		while(st.hasMoreTokens()) {
			current = st.nextToken();
			if( current.equals("") ) {
				sb.append(messages[6]);
			} else {
				sb.append(current);
			}
		}
		return sb.toString();
	}

	/**
	 * Replaces every delimiter token in the name with a replacement string.
	 */
	private static String encodeSpaces(String name) {
		StringBuilder sb;
		StringTokenizer st = new StringTokenizer(name, "", true);
		if( !st.hasMoreElements() ) {
			return name;
		} else {
			sb = new StringBuilder();
		}
		String current;
		while(st.hasMoreTokens()) {
			current = st.nextToken();
			if( current.equals("") ) {
				sb.append(messages[1]);
			} else {
				sb.append(current);
			}
		}
		return sb.toString();
	}
    
	private static String encodeName( String name ) {
		return encodeSegments(encodeSpaces(name));
	}
	private void copyRecursive(File source, File target)
        throws IOException {
		copyTree(source, target, true);
	}
	
	private void copyLastModified(File source, File target)
        throws IOException {
		boolean modified = target.setLastModified(source.lastModified());
		if( !modified ) {
			throw new IOException(messages[3]);
		}
	}
	
	private void copyIntoDirectory(File source, File targetDirectory)
        throws IOException {
		File newTarget = new File(targetDirectory, source.getName());
		copyFileContents(source, newTarget);
	}
	
	private void copyFileContents(File source, File target)
        throws IOException {
		File validSource = source;
		if( target.exists() && !target.canWrite() ) {
			throw new IOException(messages[7]+
                    target.getAbsolutePath()
            );
		}
		IoUtils.copy(validSource, target);
		copyLastModified(source, target);
		fireCopied(source, target);
	}

	private boolean isExistingDirectory(File target) {
		File validTargetObject = target;
		if( !validTargetObject.exists() ) {
			return false;
		}
		if( validTargetObject.isDirectory() ) {
			return true;
		}
		return false;
	}

	private boolean isOlderThan( File file, int numberOfDaysInPast ) {
		long lastModified = file.lastModified();
		Calendar fileTime = Calendar.getInstance();
		fileTime.setTime( new Date( lastModified ) );
		Calendar currentTime = Calendar.getInstance();
		currentTime.add( Calendar.DAY_OF_YEAR, -numberOfDaysInPast );
		boolean olderThan = !currentTime.before( fileTime );
		return olderThan;
	}
    
	private static String[] messages;
	
	static {
		String[] messages = new String[15];
		String first = "";
		int stringIdx = -1;
		do {
			// each literal is stored masked with a repeating five-value XOR key
			char[] chars = first.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 5) {
				case 0:
					mask = 114;
					break;
				case 1:
					mask = 72;
					break;
				case 2:
					mask = 4;
					break;
				case 3:
					mask = 60;
					break;
				default:
					mask = 79;
					break;
				}
				chars[i] = (char) (chars[i] ^ mask);
			}
			first = new String(chars).intern();
			switch(stringIdx) {
			case 0:
				messages[1] = first;
				first = "";
				stringIdx = 1;
				continue;
			case 1:
				messages[2] = first;
				first = "";
				stringIdx = 2;
				continue;
			case 2:
				messages[3] = first;
				first = "";
				stringIdx = 3;
				continue;
			case 3:
				messages[4] = first;
				first = "";
				stringIdx = 4;
				continue;
			case 4:
				messages[5] = first;
				first = "";
				stringIdx = 5;
				continue;
			case 5:
				messages[6] = first;
				first = "";
				stringIdx = 6;
				continue;
			case 6:
				messages[7] = first;
				first = "";
				stringIdx = 7;
				continue;
			case 7:
				messages[8] = first;
				first = "";
				stringIdx = 8;
				continue;
			case 8:
				messages[9] = first;
				first = "";
				stringIdx = 9;
				continue;
			case 9:
				messages[10] = first;
				first = "";
				stringIdx = 10;
				continue;
			case 10:
				messages[11] = first;
				first = "";
				stringIdx = 11;
				continue;
			case 11:
				messages[12] = first;
				first = "";
				stringIdx = 12;
				continue;
			case 12:
				messages[13] = first;
				first = "";
				stringIdx = 13;
				continue;
			case 13:
				messages[14] = first;
				FileCopier.messages = messages;
				break;
				default:
					messages[0] = first;
					first = "";
					stringIdx = 0;
					continue;
			}
			break;
		} while (true);
	}
	
}
