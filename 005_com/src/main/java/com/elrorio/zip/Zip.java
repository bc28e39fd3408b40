package com.elrorio.zip;

import com.elrorio.util.FileUtils;
import com.elrorio.util.IoUtils;
import com.elrorio.util.LicenseChecker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * A Zip Archive
 *
 */
public class Zip implements Archive {
	//~ Static fields/initializers ---------------------------------------------------------------------------------------------

	public static final char FORWARD_SLASH = '/';
	public static final char BACK_SLASH = '\\';

	public final static int BUF_SIZE = 16384;
	private String currentPath = "";
	private final transient List<ArchiveListener> listeners = new CopyOnWriteArrayList<ArchiveListener>();
	private boolean interrupted = false;

	
	//~ Constructors -----------------------------------------------------------------------------------------------------------

	public Zip() {
		LicenseChecker lc = new LicenseChecker();

		if (!lc.checkLicense()) {
			throw new RuntimeException(lc.getLog());
		}
	}

	//~ Methods ----------------------------------------------------------------------------------------------------------------

	/**
	 * Compress the specified file or directory into a single archive.
	 *
	 * @param file the file or directory to compress
	 *
	 * @throws ArchiveException
	 */
	@Override
	public void compress(File file) throws ArchiveException {
		try {
			// No output path/file is specified.
			// Create a default output path/filename combo based upon
			// the input(source) filename, if a directory is being compressed.
			// Otherwise, build an archive filename from the source file.
			File f = file;

			if (f.isDirectory()) {
				f = new File(file, file.getName() + strings[0]);
			} else {
				f = new File(file.getAbsolutePath() + strings[0]);
			}

			compress(file, f);
		} catch (Exception ex) {
			throw new ArchiveException(ex);
		}

	}

	/**
	 * @param src the source file to compress
	 * @param target the target dest file.
	 *
	 * @throws ArchiveException
	 */
	@Override
	public void compress(File src, File target) throws ArchiveException {
		ZipOutputStream zout = null;
		try {
			File output = resolveOutputFile(target, src.getName());
			zout = new ZipOutputStream(new FileOutputStream(
							output));
			writeEntry(zout, src, "", target);
		} catch (Exception ex) {
			throw new ArchiveException(ex);
		} finally {
			IoUtils.closeQuietly(zout);
		}

	}

	/**
	 * Writes a file entry.  If an output directory element then writes a directory
	 * entry.
	 * @throws ArchiveException
	 */
	private void writeEntry(ZipOutputStream zout, File src, String parentPath, File target) throws ArchiveException {
		final boolean isDirectory = src.isDirectory();
		if (isDirectory) {
			currentPath = (parentPath.length() == 0) ? src.getName() :
					(parentPath + File.separator + src.getName());
		}

		File[] children = (isDirectory) ? src.listFiles() : new File[] { src };

		byte[] buffer = new byte[BUF_SIZE];

		int bytesRead;
		long totalWritten = 0;
		double total = FileUtils.directorySize(src, true);

		// an empty directory gets an entry of its own
		if (children.length == 0) {
			try {
				String string = currentPath.length() == 0 ? "" : currentPath + File.separator;
				zout.putNextEntry(new ZipEntry(string));
				return;
			}
			catch (IOException ex) {
				throw new ArchiveException(ex);
			}
		}

		FileInputStream zin = null;
		for (int i = 0, n = children.length; i < n; i++) {
			File child = children[i];
			try {
				//ignore current output directory if it exists in the source folder
				if (child.getAbsolutePath().equals(target.getAbsolutePath())) {
					continue;
				}

				if (child.isDirectory()) {
					writeEntry(zout, child, currentPath, target);
					int index = currentPath.lastIndexOf(File.separator);
					currentPath = currentPath.substring(0, index);
					continue;
				}

				zin = new FileInputStream(child);
				String zipFileName;
				if (src.isFile() && children.length == 1) {
					zipFileName = child.getName();
				} else if (currentPath.length() == 0) {
					zipFileName = child.getName();
				} else {
					zipFileName = currentPath + File.separator + child.getName();
				}
				zout.putNextEntry(new ZipEntry(zipFileName));
				while ((bytesRead = zin.read(buffer)) > 0) {
					zout.write(buffer, 0, bytesRead);
					totalWritten += bytesRead;
					fireCompressionProgressEvent(new CompressionEvent(this, totalWritten, total,
							ProgressEventMode.Compression));
				}

				fireCompressedEvent(new ArchiveCompressedEvent(this, child));
				zout.closeEntry();
				zin.close();
			}
			catch (Exception ex) {
				throw new ArchiveException(ex);
			}
			finally {
				try {
					zout.closeEntry();
					zin.close();
				} catch (Exception ex) {}
			}
		}

	}



	/**
	 * Sums the lengths of the given files.
	 */
	private long sumFileLengths(File[] fs) {
		long length = 0;
		for (File f : fs) {
			length += f.length();
		}
		return length;
	}


	/**
	 * Sums the lengths of the files in the given vector.
	 */
	private long sumVectorLengths(Vector fs) {
		long length = 0;
		for (Enumeration e = fs.elements(); e.hasMoreElements(); ) {
			final File f = (File) e.nextElement();
			length += f.length();
		}
		return length;
	}


	public void interrupt() {
		interrupted = true;
	}

	public void reset() {
		interrupted = false;
	}

	public boolean isInterrupted() {
		return interrupted;
	}

	/**
	 * Compress all files in a <code>Vector</code> into a single archive.
	 *
	 * @param file the archive file to write
	 * @param files the files and directories to compress
	 *
	 * @throws ArchiveException If an error occurs while compressing.
	 */
	public void compress(File file, Vector files) throws ArchiveException {
		ZipOutputStream zout = null;
		try {
			zout = new ZipOutputStream(new FileOutputStream(
							file.getAbsolutePath()));

			byte[] buffer = new byte[BUF_SIZE];

			int bytesRead;
			double totalWritten = 0;
			long total = getSize(files);

			for (Iterator i = files.iterator(); i.hasNext(); ) {
				File f = (File) i.next();

				if (f.isDirectory()) {
					Vector nestedFiles = Zip.getList(f.getAbsolutePath());
					for (Iterator directoryIterator = nestedFiles.iterator();
					     directoryIterator.hasNext(); ) {
						File nested = (File) directoryIterator.next();
						// strip the path so that the top level directory name is preserved
						ZipEntry ze = new ZipEntry(nested.getAbsolutePath().substring(
								f.getAbsolutePath().lastIndexOf(f.getName())));
						zout.putNextEntry(ze);
						FileInputStream zin = new FileInputStream(nested);
						try {
							while ( (bytesRead = zin.read(buffer)) > 0) {
								zout.write(buffer, 0, bytesRead);
								totalWritten += bytesRead;
								fireCompressionProgressEvent(new CompressionEvent(this, totalWritten, total,
										ProgressEventMode.Compression));
							}
							fireCompressedEvent(new ArchiveCompressedEvent(this, f));
							zout.closeEntry();
						}
						finally {
							IoUtils.closeQuietly(zin);
						}

					}

				}

				// Only add files.  Directories can be added, but since all
				// files essentially have to specify the full path from the "top",
				// adding the directories is redundant.
				if (f.isFile()) {
					ZipEntry ze = new ZipEntry(f.getAbsolutePath().substring(
							f.getAbsolutePath().lastIndexOf(f.getName())));
					zout.putNextEntry(ze);

					FileInputStream zin = new FileInputStream(f);
					try {
						while ( (bytesRead = zin.read(buffer)) > 0) {
							zout.write(buffer, 0, bytesRead);
							totalWritten += bytesRead;
							fireCompressionProgressEvent(new CompressionEvent(this, totalWritten, total,
									ProgressEventMode.Compression));
						}

						fireCompressedEvent(new ArchiveCompressedEvent(this, f));
						zout.closeEntry();
					}
					finally {
						IoUtils.closeQuietly(zin);
					}

				}
			}
		} catch (Throwable ex) {
			throw new ArchiveException(ex);
		}
		finally {
			try {
				zout.flush();
				zout.finish();
				zout.close();
			}
			catch (Exception ex) {

			}
		}
	}


	/**
	 * Returns the total byte count of the <code>Vector</code> of <code>File</code> objects
	 * passed in. If a nested directory is encountered, its size will be calculated.
	 *
	 * @param x the vector of <code>File</code> objects.
	 *
	 * @return the total size of the files.
	 */
	public long getSize(Vector x) {
		long total = 0;
		for (Iterator i = x.iterator(); i.hasNext(); ) {
			File f = (File) i.next();

			if (f.isFile()) {
				total += f.length();
			}
			else {
				total += FileUtils.directorySize(f, true);
			}
		}
		return total;
	}

	/**
	 * Given a directory, compile the files into a <code>Vector</code>, recursing
	 * into its subdirectories.
	 *
	 * @param first the path of the directory
	 *
	 * @return the <code>Vector</code> generated
	 */
	public static Vector getList(String first) {
		Vector x = new Vector();

		File[] children = new File(first).listFiles();
		for (int i = 0, n = children.length; i < n; i++) {
			File child = children[i];

			if (child.isDirectory()) {
				x.addAll(getList(child.getAbsolutePath()));
			}
			else {
				x.add(child);
			}
		}
		return x;
	}

	/**
	 * Decompress files in a Zip format.
	 * <p/>
	 *
	 * @throws ArchiveException If an error occurs while decompressing.
	 */
	@Override
	public void decompress(File file) throws ArchiveException {
		File targetDirectory = new File(file.getParent());

		decompress(file, targetDirectory);
	}

	/**
	 * Returns true unless the entry name ends with both a forward and a back slash.
	 */
	private boolean isDirectoryEntry(ZipEntry ze) {
		boolean endsWithForwardSlash = ze.getName().endsWith(
						String.valueOf(FORWARD_SLASH));

		if (! endsWithForwardSlash) {
			return true;
		}

		return ! ze.getName().endsWith(String.valueOf(BACK_SLASH));
	}

	/**
	 * Writes the bytes of each entry of the archive to a file in the
	 * destination directory.
	 * <p/>
	 * Specifically, the name of the entry is used to find/create directories
	 * if they need to be established for the file.
	 *
	 * @param file the archive to decompress
	 * @param destDir the destination directory
	 * @throws ArchiveException If an error occurs while decompressing.
	 */
	@Override
	public void decompress(File file, File destDir) throws
			ArchiveException {
		ZipInputStream zin = null;
		try {
			FileInputStream fis = new FileInputStream(file);

			zin = new ZipInputStream(new BufferedInputStream(fis));

			byte[] buffer = new byte[BUF_SIZE];

			for (ZipEntry zipEntry; (zipEntry = zin.getNextEntry()) != null;) {
				if (isDirectoryEntry(zipEntry)) {
					// Cleanup the entry path and build from there.
					String dirPath = "";

					// Get the absolute path with forward slashes only.
					String z = destDir.getAbsolutePath().replace(BACK_SLASH,
									FORWARD_SLASH);
			
					// Replace all backslashes in the entry path with forward slashes
					String t = zipEntry.getName().replace(BACK_SLASH, FORWARD_SLASH);

					// Concatenate in order to build the directory
					//first check if the destination is a directory or not
					if (!destDir.isDirectory()) throw new
						ArchiveException(strings[4] + destDir.getName() + strings[3]);

					dirPath += z + FORWARD_SLASH + t;

					if (!isInsideDirectory(destDir, new File(dirPath))) {
						throw new ArchiveException("Entry is outside of the target directory: "
								+ zipEntry.getName());
					}

					ensureDirectory(dirPath.substring(0,
									dirPath.lastIndexOf(
													FORWARD_SLASH)));

					// Handle filenames = same length or files where the directory
					// is created earlier, in this loop
					if (dirPath.lastIndexOf(FORWARD_SLASH) != (dirPath.length() - 1)) {
						int n;
						final FileOutputStream fos =
								new FileOutputStream(dirPath);
						BufferedOutputStream out =
								new BufferedOutputStream(
										fos, BUF_SIZE);
						while ((n = zin.read(buffer, 0, BUF_SIZE)) != -1) {
							out.write(buffer, 0, n);
							fireDecompressionProgressEvent(new DecompressionEvent(this, n,
									ProgressEventMode.Decompression));
						}

						out.flush(); //close the file
						out.close();
						fos.flush();
						fos.close();
					}

					fireDecompressedEvent(new ArchiveDecompressedEvent(this,
							new File(dirPath)));
				}
			}
		} catch (Throwable ex) {
			throw new ArchiveException(ex);
		}
		finally {
			IoUtils.closeQuietly(zin);
		}

	}



	/**
	 * Returns true if the given file resolves to the directory itself or a location beneath it.
	 */
	private static boolean isInsideDirectory(File dir, File f) throws IOException {
		String base = dir.getCanonicalPath();
		String path = f.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

	/**
	 * Makes sure that all missing directories get created.
	 */
	private void ensureDirectory(String dirPath) throws IOException {
		File fileDir = new File(dirPath);

		if (!fileDir.exists()) {
			boolean isDirectoryCreated = fileDir.mkdirs();

			if (!isDirectoryCreated) {
				throw new IOException(strings[1]);
			}
		}
	}

	//~ Methods ----------------------------------------------------------------------------------------------------------------

	/**
	 * Register an <code>ArchiveListener</code>.  Using this callback method,
	 * classes which are interested may be notified of
	 * <code>ArchiveEvent</code> occurrences during compression/decompression.
	 *
	 * @param listener the archive listener to register
	 *
	 * @see com.elrorio.zip.ArchiveListener
	 */
	@Override
	public void addArchiveListener(ArchiveListener listener) {
		listeners.add(listener);
	}

	/**
	 * Unregister an <code>ArchiveListener</code>.  Using this callback method,
	 * classes which registered for notification of
	 * <code>ArchiveEvent</code> occurrences during compression/decompression
	 * may be removed.
	 *
	 * @param listener the archive listener to unregister
	 *
	 * @see com.elrorio.zip.ArchiveListener
	 */
	@Override
	public void removeArchiveListener(ArchiveListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Notify all listeners of decompression progress.
	 */
	protected void fireDecompressionProgressEvent(DecompressionEvent event) {
		for (ArchiveListener listener : listeners) {
			listener.decompressionProgress(event);
		}
	}

	/**
	 * Notify all listeners of compression progress.
	 */
	protected void fireCompressionProgressEvent(CompressionEvent event) {
		for (ArchiveListener listener : listeners) {
			listener.compressionProgress(event);
		}
	}

	/**
	 * Notify all listeners that a file has been compressed.
	 */
	protected void fireCompressedEvent(ArchiveCompressedEvent event) {
		for (ArchiveListener listener : listeners) {
			listener.compressed(event);
		}
	}

	/**
	 * Notify all listeners that a file has been decompressed.
	 */
	protected void fireDecompressedEvent(ArchiveDecompressedEvent event) {
		for (ArchiveListener listener : listeners) {
			listener.decompressed(event);
		}
	}


	private File resolveOutputFile(File target, String sourceName) {
		/* if target is a directory then
		 * use the dir as the output dir and use
		 * the source name as the output file name.
		 */
		if (target.isDirectory()) {
			return new File(target, sourceName + strings[2]);
		}
		return target;
	}

	private static final String[] strings;

	static {
		String[] decoded = new String[5];
		int index = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = '\u0004';
		int position = -1;
		outer: while (true) {
			int key = 53;
			position++;
			String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int length = chars.length;
				int j = 0;
				while (true) {
					if (length <= j) {
						String value = new String(chars).intern();
						switch (stage) {
							case 0:
								decoded[index++] = value;
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									break;
								}
								strings = decoded;
								break outer;
							default:
								decoded[index++] = value;
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									continue outer;
								}
								encoded = "";
								encodedLength = "".length();
								chunkLength = '\u0012';
								position = -1;
								break;
						}
						key = 46;
						position++;
						chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
						stage = 0;
						break;
					}
					int mask;
					switch (j % 7) {
						case 0:
							mask = 44;
							break;
						case 1:
							mask = 19;
							break;
						case 2:
							mask = 67;
							break;
						case 3:
							mask = 72;
							break;
						case 4:
							mask = 112;
							break;
						case 5:
							mask = 65;
							break;
						default:
							mask = 9;
							break;
					}
					chars[j] = (char) (chars[j] ^ (key ^ mask));
					j++;
				}
			}
		}
	}

}
