package com.elrorio.archive;

import com.elrorio.zip.ArchiveException;
import com.elrorio.zip.ArchiveListener;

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

public class ZipArchiver implements Archiver {

  public static final int BUFFER_SIZE = 1024;

  private String entryPrefix = "";

  private final transient Vector listeners = new Vector();

  /** Creates a new instance of ZipArchiver */
  public ZipArchiver() {
    com.elrorio.util.LicenseChecker cc = new com.elrorio.util.LicenseChecker();
    if (!cc.isValid()) {
      throw new RuntimeException(cc.getLog());
    }
  }

   /**
    * Compresses any file/directory to an archive placed next to a file
    * or inside a directory, while maintaining the path structure.
    *
    * @param   file        File to be compressed
    * @throws  ArchiveException    IOException occurred while creating ZIP file
    */

  public void compress(File file) throws ArchiveException {
    try {
      File zf;
      if (file.isDirectory()) {
        zf = new File(file.getAbsolutePath() + File.separator + file.getName() + strings[2]);
      }
      else {
        zf = new File(file.getAbsolutePath() + strings[2]);
      }
      this.compressTo(file, zf);
    }
    catch (Exception ex) {
      throw new ArchiveException(ex.getMessage(), ex);
    }
  }

  /**
   * Create a zip file to newZipName, maintaining the
   * path structure of compressMe.
   *
   * @param   compressMe     File to be compressed
   * @param   newZipName     Name of desired ZIP file
   * @throws  ArchiveException   IOException occurred while creating ZIP file
   */

  public void compressTo(File compressMe, File newZipName) throws ArchiveException {
    ZipOutputStream zos = null;
    try {
      String zipFilename;
      if (newZipName.isDirectory()) {
        zipFilename = newZipName.getAbsolutePath() + File.separator + compressMe.getName() + strings[2];
      }
      else {
        if (newZipName.getName().indexOf(strings[2]) == -1) {
          zipFilename = newZipName.getPath() + strings[2];
        }
        else {
          zipFilename = newZipName.getName();
        }
      }

      if (!newZipName.getName().equals(zipFilename)) {
        newZipName = new File(zipFilename);
      }

      zos = new ZipOutputStream(new FileOutputStream(newZipName));
      writeEntries(zos, compressMe, "", newZipName);
    }
    catch (Exception ex) {
      throw new ArchiveException(ex.getMessage(), ex);
    }
    finally {
      if (zos != null) {
        try {
          zos.close();
        }
        catch (Exception ex) {
          // do nothing
        }
      }
    }
  }


  /**
   * Write the zip entries for the current directory to the given
   * ZipOutputStream.
   *
   * @param    zos                ZipOutputStream object to append to
   * @param    compressFile       Current directory/file to be included
   * @param    relativePath       Relative path between input file and entry path
   * @param    zipFile            Destination file (to avoid compressing itself)
   * @throws   ArchiveException   IOException occurred on zip entry
   */

  private void writeEntries(ZipOutputStream zos, File compressFile, String relativePath, File zipFile) throws ArchiveException {
    File[] fileList;
    FileInputStream in = null;

    if (compressFile.isDirectory()) {
      if (relativePath.length() == 0) {
        entryPrefix = compressFile.getName();
      }
      else {
        entryPrefix = relativePath + File.separator + compressFile.getName();
      }
      fileList = compressFile.listFiles();
    } else {
      // Just a file being written to archive
      fileList = new File[1];
      fileList[0] = compressFile;
    }

    byte[] buf = new byte[BUFFER_SIZE];
    int len;

    // if a directory has no entries write dummy entry
    if (fileList.length == 0) {
      try {
      zos.putNextEntry(new ZipEntry(entryPrefix + File.separator));
      }
      catch (IOException ex) {
        throw new ArchiveException(ex.getMessage(), ex);
      }
    }
    else {
      for (int i = 0; i < fileList.length; i++) {
        try {
          File zipEntry = fileList[i];
          if (zipEntry.getAbsolutePath().equals(zipFile.getAbsolutePath())) {
            try {
              zos.closeEntry();
              in.close();
            }
            catch (Exception ex) {
              // do nothing
            }
            continue;
          }

          if (zipEntry.isDirectory()) {
            writeEntries(zos, zipEntry, entryPrefix, zipFile);
            int pos = entryPrefix.lastIndexOf(File.separator);
            entryPrefix = entryPrefix.substring(0, pos);
            try {
              zos.closeEntry();
              in.close();
            }
            catch (Exception ex) {
              // do nothing
            }
            continue;
          }

          in = new FileInputStream(zipEntry);

          if (compressFile.isFile() && fileList.length == 1) {
            zos.putNextEntry(new ZipEntry(zipEntry.getName()));
          }
          else {
            zos.putNextEntry(new ZipEntry(entryPrefix + File.separator + zipEntry.getName()));
          }
          while ((len = in.read(buf)) > 0) {
            zos.write(buf, 0, len);
          }
          fireEntryCompressed(new FileCompressedEvent(this, zipEntry));
          zos.closeEntry();
          in.close();
        }
        catch (Exception ex) {
          throw new ArchiveException(ex.getMessage(), ex);
        } finally {
          try {
            zos.closeEntry();
            in.close();
          }
          catch (Exception ex) {
            // do nothing
          }
        }
      }
    }
  }

  /**
   * compresses a list of files into zipName as with compress.
   *
   * @param      filesList   File List of files to be zipped
   * @param      zipName     Name of zip file
   * @throws     ArchiveException IOException occurred creating ZIP file
   */

    public void compressFiles(File zipName, Vector filesList) throws ArchiveException {
        byte[] buf = new byte[BUFFER_SIZE];
        ZipOutputStream out = null;
        FileInputStream in = null;
        FileOutputStream fos = null;
        File zf;

        try {
            fos = new FileOutputStream(zipName);
            out = new ZipOutputStream(fos);
        } catch (Exception ex) {
            throw new ArchiveException(ex.getMessage(), ex);
        }

        for (int i = 0; i < filesList.size(); i++) {
            try {
                zf = (File) filesList.get(i);

                if (zf.getAbsolutePath().equals(zipName.getAbsolutePath())) {
                    continue;
                }

                entryPrefix = "";
                if (zf.isDirectory()) {
                    writeEntries(out, zf, entryPrefix, zipName);
                    continue;
                }

                in = new FileInputStream(zf);
                out.putNextEntry(new ZipEntry(entryPrefix + File.separator + zf.getName()));

                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                fireEntryCompressed(new FileCompressedEvent(this, zf));
                out.closeEntry();
                in.close();
            } catch (Exception ex) {
                throw new ArchiveException(ex.getMessage(), ex);
            }
        }

        try {
            out.finish();
            out.close();
        } catch (Exception ex) {
            // do nothing
        }
    }

    /**
     * Decompress Zip file to the same directory
     *
     * @param   compressedZip  Zip file to be decompressed.
     * @throws  ArchiveException
     */

    public void decompress(File compressedZip) throws ArchiveException {
        decompressTo(compressedZip, new File(compressedZip.getParent()));
    }

    /**
     * Decompress Zip file to the destDir
     *
     * @param    inFile         Zip file to be extracted
     * @param    outLocation    Destination to extract to
     * @throws   ArchiveException
     */

    public void decompressTo(File inFile, File outLocation) throws ArchiveException {
        ZipInputStream zin = null;
        BufferedOutputStream Out = null;
        String oFileName = "";

        try {
            FileInputStream in = new FileInputStream(inFile);
            zin = new ZipInputStream(new BufferedInputStream(in));
            ZipEntry entry;
            byte data[] = new byte[BUFFER_SIZE];
            int count;

            while ((entry = zin.getNextEntry()) != null) {
                //noinspection UnusedAssignment
                int pos = 0;
                if (entry.isDirectory()) {
                    continue;
                }
                if (outLocation.isDirectory()) {
                    oFileName = outLocation.getAbsolutePath() + File.separator + entry.getName();
                    // refuse entries that would be written outside the target directory
                    String targetDir = outLocation.getCanonicalPath();
                    if (!targetDir.endsWith(File.separator)) {
                        targetDir = targetDir + File.separator;
                    }
                    if (!new File(oFileName).getCanonicalPath().startsWith(targetDir)) {
                        throw new ArchiveException("Entry is outside of the target directory: " + entry.getName());
                    }
                    pos = oFileName.lastIndexOf(File.separator);
                    createDirectories(oFileName.substring(0, pos));
                }
                else {
                    throw new ArchiveException(strings[0] + outLocation.getName() + strings[1]);
                }

                FileOutputStream fos = new FileOutputStream(oFileName);
                Out = new BufferedOutputStream(fos, BUFFER_SIZE);
                while ((count = zin.read(data, 0, BUFFER_SIZE)) != -1) {
                    Out.write(data, 0, count);
                }
                Out.flush();
                Out.close();
                fireEntryExtracted(new FileExtractedEvent(this, new File(oFileName)));
            }
        }
        catch (Exception ex) {
            throw new ArchiveException(ex.getMessage(), ex);
        } finally {
            try {
                zin.close();
            }
            catch (Exception ex) {
                // do nothing
            }
        }
    }

    /**
     * Creates the directory structure of a file
     *
     * @param     file   String object to file directory
     */

    private void createDirectories(String file) {
        File fDir = new File(file);
        if (!fDir.exists()) {
            fDir.mkdirs();
        }
    }

    /**
     * Add compression event listener to listener list
     *
     * @param   listener            ArchiveListener to add
     */

    public void addListener(ArchiveListener listener) {
        listeners.addElement(listener);
    }

    /**
     * Remove compression event listener from listener list
     * @param   listener         ArchiveListener to remove
     */

    public void removeListener(ArchiveListener listener) {
        listeners.removeElement(listener);
    }

    /**********************************************************************
     * pre: -
     * post: a file has been compressed
     * @param fce file compressed event
     **********************************************************************/


    protected synchronized void fireEntryCompressed(FileCompressedEvent fce) {
        if (listeners.size() > 0) {
            Vector targets;
            synchronized (this) {
                targets = (Vector) listeners.clone();
            }

            for (Enumeration e = targets.elements();e.hasMoreElements();){
                ArchiveListener client = (ArchiveListener) e.nextElement();
                client.fileCompressed(fce);
            }
        }
    }

    /**********************************************************************
     * pre: -
     * post: a file has been extracted
     * @param fee file extracted event
     *********************************************************************/

    protected synchronized void fireEntryExtracted(FileExtractedEvent fee) {
        if (listeners.size() > 0) {
            Vector targets;
            synchronized (this) {
                targets = (Vector) listeners.clone();
            }

            for (Enumeration e = targets.elements();e.hasMoreElements();){
                ArchiveListener client = (ArchiveListener) e.nextElement();
                client.fileExtracted(fee);
            }
        }
    }

    public static boolean flipped = false;

    private static final String[] strings = new String[] {
        decode(decodeChars("")),
        decode(decodeChars("")),
        decode(decodeChars(""))
    };

    private static char[] decodeChars(String ret) {
        char[] text = ret.toCharArray();
        if (text.length == 1) {
            text[0] ^= 0x5f;
        }
        return text;
    }

    private static String decode(char[] text) {
        int diff = 100;
        int len = text.length;
        for (int i = 0; i < len; i++) {
            switch (i % 5) {
                case 0:
                    diff = 100;
                    break;
                case 3:
                    diff = 71;
                    break;
                case 1:
                    diff = 103;
                    break;
                case 2:
                    diff = 62;
                    break;
                default:
                    diff = 95;
            }
            text[i] ^= diff;
        }
        return new String(text).intern();
    }
}
