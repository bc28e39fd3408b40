package com.elrorio.inet.ftp;
import com.elrorio.util.HexUtils;
import com.elrorio.util.PathUtils;
import com.elrorio.util.StringUtils;
import com.elrorio.util.parser.Parser;
import com.elrorio.util.parser.ParserFactory;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Allows access to File Transfer Protocol (FTP) servers and the files on them. An FTP application can thus
 * download files, upload files, and manipulate files on an FTP server.
 */
public class Ftp implements AutoCloseable {

	private static final ParserFactory parserFactory;

	private File localDir;
	private FtpFileParser fileParser;
	private FtpImplementation implementation;

	@SuppressWarnings("rawtypes")
	private Vector entries;

	private static final String[] messages;

    /**
     * Returns the vector of FtpFile objects in the current remote directory, descending into
     * its subdirectories.
     *
     * @param path the current remote directory path; the listing itself does not use it.
     * @throws FtpException If the enumeration could not be retrieved.
     */
    public synchronized Vector<FtpFile> getRemoteFileObjectList(String path)
			throws FtpException {

		Enumeration files = getDirListing();
		Vector vector = new Vector();
		String s = getDir();
		if (!(s.endsWith("/")) && !(s.endsWith("\\"))) {
			s = s + "/";
		}
		while (files.hasMoreElements()) {
			FtpFile ftpfile = (FtpFile) files.nextElement();
			if (ftpfile.isDirectory()) {
				if (!isDotEntry(ftpfile)) {
					String s2 = getDir();
					// Recursion moves the remote working directory into the subdirectory and
					// restores it afterwards, so the remaining entries of this listing still
					// resolve against the parent.
					setDir(ftpfile.getFilename());
					vector.addAll(getRemoteFileObjectList(s));
					setDir(s2);
				}
			} else {
				vector.add(ftpfile);
			}
		}
		return vector;
	}

	@SuppressWarnings("unchecked")
	private void makeRemoteDirectories(Vector vector, File file)
			throws FtpException {

		try {
			Enumeration enumeration = vector.elements();

			String s2 = getDir();

			if (!(s2.endsWith("/")) && !(s2.endsWith("\\"))) {
				s2 = s2 + "/";
			}

			while (enumeration.hasMoreElements()) {
				String s1 = (String) enumeration.nextElement();
				File file1 = new File(s1);
				String s4 = PathUtils.relativePath(file, file1, false);
				makeRemoteDirectoryTree(s4);
				// makeRemoteDirectoryTree leaves the working directory at the deepest level it
				// created, so it is reset to the starting directory before the next entry.
				setDir(s2);
			}
		} catch (java.io.IOException ioexception) {
			throw new FtpException(ioexception.getMessage());
		}
	}

	@SuppressWarnings("unchecked")
	private void makeLocalDirectories(Vector vector, File file)
			throws FtpException {

		Enumeration enumeration = vector.elements();
		while (enumeration.hasMoreElements()) {
			String s = (String) enumeration.nextElement();
			File file1 = new File(s);
			String s2 = "";
			String s1;
			try {
				s1 = PathUtils.relativePath(file, file1, false);
			} catch (java.io.IOException ioexception) {
				throw new FtpException(ioexception.getMessage());
			}
			// An entry equal to the base directory yields an empty relative path and is skipped.
			if ((s1 != null) && (!(s1.equals("")))) {
				makeLocalDir(s1);
			}
		}
	}

	private void makeRemoteDirectoryTree(String s)
			throws FtpException {

		File file = new File(s);
		String dup = file.getParent();
		if (dup != null) {						// possible recursive call
			// Ancestors are created first, so each makeDir runs inside its already entered parent.
			makeRemoteDirectoryTree(file.getParent());
		}
		s = file.getName();

		try {
			if ((s != null) && (!(s.equals("")))) {
				makeDir(s);
			}
		} catch (FtpException e) {
			// a failure to create the directory is ignored
		}

		// This runs even when makeDir failed, so an existing directory is still entered.
		setDir(s);
	}

    /**
     * Computes the checksum of the byte stream. Allows to check if the byte stream has been modified.
     *
     * @param inputStream The <tt>InputStream</tt> instance that contains the byte stream from which the
     *                    checksum is to be computed.
     * @return A <tt>String</tt> containing the checksum of the byte stream.
     * @throws FtpException if any problem occurs during the calculation of the checksum.
     */
    private String computeChecksum(InputStream inputStream) throws FtpException {
        try {
            return HexUtils.toHex(Checksum.CRC32.of(inputStream, Long.MAX_VALUE),"");
        } catch (Exception e){
            throw new FtpException(e.getMessage(), e);
        }
    }

	public String getLocalChecksum(File file) throws FtpException {
		try (InputStream is = Files.newInputStream(file.toPath())) {
			return computeChecksum(is);
		}catch(IOException ie){
			throw new FtpException(ie.getMessage(), ie);
		}
	}

	public String getRemoteFileChecksum(String fileName) throws FtpException {
		String[] i = messages;

		// This fails before any command is sent when the server does not report the feature.
		if(!isFeatureSupported(i[11])){
			throw new FtpException(i[25]);
		}

		String command = i[20] + fileName;
		String modCmd = command;
		String hash;

		try {
			hash = issueCommandCheck(command);
		} catch (FtpException e) {
			// When the command fails and the text after its first space contains a space, it is
			// retried once with that text in double quotes, so "a b.txt" is sent as "\"a b.txt\"".
			// Otherwise the original exception is rethrown.
			String filename = modCmd.substring(
					modCmd.indexOf(" ") + 1,
					modCmd.length());
			if (filename.indexOf(" ") != -1) {
				// retry with the file name quoted
				modCmd = modCmd.substring(0,
						modCmd.indexOf(" ") + 1) + "\"" +
						modCmd.substring(
								modCmd.indexOf(" ") + 1,
								modCmd.length()) + "\"";
				hash = issueCommandCheck(modCmd);
			} else {
				throw e;
			}
		}

		StringTokenizer stringtokenizer = new StringTokenizer(
				hash);
		// The first token of the reply is skipped and the second is returned. A reply with fewer
		// than two tokens makes nextToken throw NoSuchElementException.
		stringtokenizer.nextToken();
		return stringtokenizer.nextToken();
	}

    /**
     * Verifies if the checksum of the byte stream is equal to the checksum the server reports
     * for the given file.
     *
     * @param inputStream The <tt>InputStream</tt> instance that contains the byte stream from which the
     *                    checksum is to be computed.
     * @param fileName    The <tt>String</tt> instance of the filename to use for the checksum comparison.
     * @return <code>true</code> if checksums are equal, <code>false</code> otherwise.
     * @throws FtpException If the calculation of checksums fails.
     */
    private boolean verifyChecksum(InputStream inputStream, String fileName) throws FtpException {
        try {
            // The comparison ignores case, so upper or lower case hex from either side matches.
            return computeChecksum(inputStream).equalsIgnoreCase(getRemoteFileChecksum(fileName));
        } catch (Exception e){
            throw new FtpException(e.getMessage(), e);
        }
    }

	@SuppressWarnings("ResultOfMethodCallIgnored")
	private void createParentDirectories(File file) {

		String filePath = file.getParent();
		File file2 = new File(filePath);
		if (!file2.exists()) {
			// Recursing before mkdir creates missing ancestors from the top down. The result of
			// mkdir is ignored.
			createParentDirectories(file2);
			file2.mkdir();
		}
	}

	private void initLocalDir(){
		synchronized(this){
			File file = new File(".");
			String canonicalPath = ".";
			try {
				canonicalPath = file.getCanonicalPath();
				// If canonicalisation throws, localDir stays the relative ".". On success,
				// backslashes become forward slashes.
				canonicalPath = canonicalPath.replace('\\', '/');
			} catch (IOException e) {
			}
			localDir = new File(canonicalPath);
		}
	}

	private Parser resolveParser(String s)
			throws FtpException {
		Parser fileparser;
		try {
			// A null or empty name selects Parser.DEFAULT. Any factory exception is wrapped in
			// FtpException.
			if (StringUtils.isNotEmpty(s)) {
				fileparser = parserFactory.create(s);
			} else {
				fileparser = Parser.DEFAULT;
			}
		} catch (Exception exception) {
			String msg = exception.getMessage();
			throw new FtpException(msg, exception);
		}
		return fileparser;
	}
}
