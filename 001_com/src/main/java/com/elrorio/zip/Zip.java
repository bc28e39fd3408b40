package com.elrorio.zip;

import com.elrorio.util.License;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * This class provides compression/decompression functionality for single files
 * and directories into and from ZIP files. Registered
 * <code>ArchiveListener</code>s are notified about every compressed and
 * decompressed file.
 */
public class Zip implements Archive {

	/**
	 * Buffer size used when un/zipping
	 */
	public static final int BUF_SIZE = 1024;

    /** Prefix of zip entry name to be written. */
    private String entryPrefix = "";

	/**
	 * Vector to register Archive listeners 
	 */
	private final transient Vector listeners = new Vector();

    /** Encoded string constants, decoded when the class is loaded. */
    private static String[] strings;

    static {
        String[] decoded = new String[3];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        strings = decoded;
    }

    /*
     * Decodes a string constant by XOR-ing each character with a rotating key.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /** Class constructor. */
    public Zip() {
        super();

        License lic = new License();
        if (!lic.isLicenseValid()) {
            throw new RuntimeException(lic.getLog());
        }
    }

    /**
     * Compresses a file or directory into a ZIP file. If 'what' parameter
     * is a directory, the zip file is created inside that directory and named
     * after it. Otherwise compresses a single file, 'what', into a ZIP file
     * named after the absolute path of that file.
     * 
     * @param what  <code>File</code> to compress (dir or single file)
     * @exception ArchiveException if any problem occurs during compression
     */
    public void compress(File what) throws ArchiveException {
        try {
            File dest = what;
            if (what.isDirectory()) {
                dest = new File(what.getAbsolutePath() + File.separator
                                + what.getName() + strings[2]);
            }

            else {
                dest = new File(what.getAbsolutePath() + strings[2]);
            }

            compress(what, dest);
        }

        catch (Exception e) {
            throw new ArchiveException(e.getMessage(), e);
        }
    }

    /**
     * Compresses a file or directory into a given ZIP file.
     * 
     * @param what  <code>File</code> to compress (dir or single file)
     * @param dest    zip file to use
     * @exception ArchiveException if any problem occurs during compression
     */
    public void compress(File what, File dest) throws ArchiveException {
        ZipOutputStream zipOut = null;

        try {
            // parameter check: derive the archive name from the destination
            String destName;
            if (dest.isDirectory()) {
                destName = dest.getAbsolutePath() + File.separator + what.getName() + strings[2];
            } else if (dest.getName().indexOf(strings[2]) == -1) {
                destName = dest.getPath() + strings[2];
            } else {
                destName = dest.getName();
            }

            if (!dest.getName().equals(destName)) {
                dest = new File(destName);
            }

            // initialise the stream which will store things into zip file.
            zipOut = new ZipOutputStream(new FileOutputStream(dest));

            // write the entries (and directories)
            writeEntries(zipOut, what, "", dest);
        }

        catch (Exception e) {
            throw new ArchiveException(e.getMessage(), e);
        }

        finally {
            if (zipOut != null) {
                try {
                    zipOut.close();
                }

                catch (Exception ignored) {}

            }
        }
    }

    /*
     * This method writes the real content into the zip file
     */
    private void writeEntries(ZipOutputStream zipOut, File current, String dirTree, File zipFile)
                    throws ArchiveException {
        File[] entries = null;

        // since 'what' is writable in a zip file as directories and files,
        // treat a single file as a special case by wrapping it with an array
        // of one element.
        if (current.isDirectory()) {
            if (dirTree.length() == 0) {
                entryPrefix = current.getName();
            }

            else {
                entryPrefix = dirTree + File.separator + current.getName();
            }

            entries = current.listFiles();
        }

        else {
            entries = new File[] { current };
        }

        // copy chunks and write
        int numberOfEntries = entries.length;
        byte[] data = new byte[BUF_SIZE];

        if (numberOfEntries == 0) {
            try {
                zipOut.putNextEntry(new ZipEntry(entryPrefix + File.separator));
            }

            catch (IOException e) {
                // re-throw using an ArchiveException
                throw new ArchiveException(e.getMessage(), e);
            }
        }

        else {
            FileInputStream fis = null;

            for (int i = 0; i < entries.length; i++) {
                try {
                    File source = entries[i];

                    // check to avoid adding a zip file to itself;
                    // the finally block below closes the current entry
                    if (source.getAbsolutePath().equals(zipFile.getAbsolutePath())) {
                    }

                    // process directories recursively
                    else if (source.isDirectory()) {
                        // write the contents of the directory
                        writeEntries(zipOut, source, entryPrefix, zipFile);

                        // back to the parent level
                        int ind = entryPrefix.lastIndexOf(File.separator);
                        entryPrefix = entryPrefix.substring(0, ind);
                    }

                    // process a file
                    else {
                        fis = new FileInputStream(source);

                        // if this is a single file, record just file name as
                        // entry name in the zip
                        if ((current.isFile() && numberOfEntries == 1)) {
                            zipOut.putNextEntry(new ZipEntry(source.getName()));
                        }

                        // otherwise record the path
                        else {
                            zipOut.putNextEntry(new ZipEntry(entryPrefix + File.separator
                                                            + source.getName()));
                        }

                        int byteRead;

                        while ((byteRead = fis.read(data)) > 0) {
                            zipOut.write(data, 0, byteRead);
                        }

                        fireCompressedEvent(new ArchiveCompressedEvent(this,
                                                                       source));
                        zipOut.closeEntry();
                        fis.close();
                    }
                }

                catch (Exception e) {
                    // re-throw it again using a special exception
                    throw new ArchiveException(e.getMessage(), e);
                }

                finally {
                    try {
                        zipOut.closeEntry();
                        fis.close();
                    }

                    catch (Exception exc1) {}

                }
            }
        }
    }

    /**
     * Compresses a set of files or directories into a ZIP file.
     * 
     * @param dest    zip file to use
     * @param files    set of <code>File</code>s to compress
     * @exception ArchiveException if any problem occurs during compression
     */
    public void compress(File dest, Vector files) throws ArchiveException {
        ZipOutputStream zipOut = null;

        try {
            // initialise the stream which will store things into zip file.
            zipOut = new ZipOutputStream(new FileOutputStream(dest));
        }

        catch (Exception e) {
            throw new ArchiveException(e.getMessage(), e);
        }

        // write the entries (and directories)
        FileInputStream fis = null;

        int numberOfEntries = files.size();
        byte[] data = new byte[BUF_SIZE];

        for (int i = 0; i < numberOfEntries; i++) {
            try {
                File source = (File) files.get(i);

                if (source.getAbsolutePath().equals(dest.getAbsolutePath())) {
                    continue;
                }

                // set the default prefix
                entryPrefix = "";

                // process directories recursively
                if (source.isDirectory()) {
                    // write the contents of the directory
                    writeEntries(zipOut, source, entryPrefix, dest);
                } else {
                    // process a file
                    fis = new FileInputStream(source);

                    zipOut.putNextEntry(new ZipEntry(entryPrefix
                                                    + File.separator + source.getName()));

                    int byteRead;

                    while ((byteRead = fis.read(data)) > 0) {
                        zipOut.write(data, 0, byteRead);
                    }

                    fireCompressedEvent(new ArchiveCompressedEvent(this,
                                                                   source));
                    zipOut.closeEntry();
                    fis.close();
                }
            }

            catch (Exception e) {
                // re-throw it again using a special exception
                throw new ArchiveException(e.getMessage(), e);
            }
        }

        // write the close form to the zip
        try {
            zipOut.finish();
            zipOut.close();
        }

        catch (Exception ignored) {}

    }

    /**
     * Decompresses the contents of a ZIP file into the parent directory of
     * the zip file.
     * 
     * @param src <code>File</code> to unzip
     * @throws com.elrorio.zip.ArchiveException if any problem occurs during decompression
     */
    public void decompress(File src) throws ArchiveException {
        decompress(src, new File(src.getParent()));
    }

    /**
     * Decompresses the contents of a ZIP file into the given directory.
     * 
     * @param src <code>File</code> to unzip
     * @param dest    directory to unzip the ZIP file into
     * @throws com.elrorio.zip.ArchiveException if any problem occurs during decompression
     */
    public void decompress(File src, File dest) throws ArchiveException {
        ZipInputStream zipStream = null;

        try {
            FileInputStream fis = new FileInputStream(src);
            zipStream = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry entry = null;
            byte data[] = new byte[BUF_SIZE];
            FileOutputStream fos = null;
            BufferedOutputStream bsout = null;

            while ((entry = zipStream.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }

                String destName = "";

				if (dest.isDirectory()) {
					destName = dest.getAbsolutePath() + File.separator + entry.getName();
				}

				else {
					throw new ArchiveException(strings[1] + dest.getName() + strings[0]);
				}

                if (!isWithinDirectory(dest, destName)) {
                    throw new ArchiveException("Entry is outside of the target directory: " + entry.getName());
                }

                ensureDirectory(destName.substring(0, destName.lastIndexOf(File.separator)));

                fos = new FileOutputStream(destName);
                bsout = new BufferedOutputStream(fos, BUF_SIZE);

                int count;
                while ((count = zipStream.read(data, 0, BUF_SIZE))!= -1) {
                    bsout.write(data, 0, count);
                }

                bsout.flush();
                bsout.close();
                fireDecompressedEvent(new ArchiveDecompressedEvent(this,
                                                   new File(destName)));
            }
        }

        catch (Exception e) {
            // re-throw it again using a special exception
            throw new ArchiveException(e.getMessage(), e);
        }

        finally {
            try {
                zipStream.close();
            }

            catch (Exception e) {}

        }
    }

    /*
     * Checks whether the given path resolves to a location inside the given
     * directory
     */
    private static boolean isWithinDirectory(File dir, String path) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return new File(path).getCanonicalPath().startsWith(base);
    }

    /*
     * Ensure that the required directory path exists for subsequent file
     * creation
     */
    private void ensureDirectory(String path) {
        File file = new File(path);
        boolean exists = file.exists();

        if (!exists) {
            file.mkdirs();
        }
    }
	
	public void addArchiveListener(ArchiveListener listener) {
		listeners.addElement(listener);
	}

	public void removeArchiveListener(ArchiveListener listener) {
		listeners.removeElement(listener);
	}

	protected synchronized void fireCompressedEvent(ArchiveCompressedEvent e) {

		if (listeners.size() > 0) {
			Vector targets;
			synchronized (this) {
				targets = (Vector) listeners.clone();
			}
			for (Enumeration en = targets.elements(); en.hasMoreElements();) {
				((ArchiveListener) en.nextElement()).compressed(e);
			}

		}
	}

	protected synchronized void fireDecompressedEvent(ArchiveDecompressedEvent e) {
		
		if (listeners.size() > 0) {
			Vector targets;
			synchronized (this) {
				targets = (Vector) listeners.clone();
			}
			for (Enumeration en = targets.elements(); en.hasMoreElements();) {
				((ArchiveListener) en.nextElement()).decompressed(e);
			}
		}
	}
}
