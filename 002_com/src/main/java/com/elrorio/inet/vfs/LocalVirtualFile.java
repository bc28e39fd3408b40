package com.elrorio.inet.vfs;

import com.elrorio.inet.util.FileInputStream;
import com.elrorio.inet.util.FileOutputStream;
import com.elrorio.util.FileInfo;
import com.elrorio.util.FileTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class LocalVirtualFile extends FileEntry {

    private static final String tempPrefix = decodeString(encodeChars(""));
    private final File file;

    public LocalVirtualFile(VirtualLocalFileDescriptor vfd) {
        super(vfd);
        file = new File(vfd.getRealPath());
    }

    public String getAbsolutePath2() {
        return file.getAbsolutePath();
    }

    public FileEntry createSuccessor(String virtualFileName) {
        String virtNewPath = VfsFactory.resolvePath(path, virtualFileName);
        if (path.equals(virtNewPath)) {
            return this;
        }
        String realPath = virtNewPath.substring(path.length());
        realPath = realPath.replace(VfsFactory.getSeparatorChar(), File.separatorChar);
        realPath = new File(file, realPath).getAbsolutePath();

        VirtualLocalFileDescriptor vfd;
        vfd = new VirtualLocalFileDescriptor();
        vfd.setPath(virtNewPath);
        AccessPermissions copy = new AccessPermissions(accessPermissions);
        vfd.setAccessPermissions(copy);
        vfd.setRealPath(realPath);
        vfd.setSecured(secured);
        vfd.setDenied(denied);
        return new LocalVirtualFile(vfd);
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public boolean exists() {
    	return file.exists();
    }
    

    public long getLength() {
        return file.length();
    }

    public long getModificationTime() {
        return file.lastModified();
    }

    public void setModificationTime(long modificationTime) throws IOException {
        if (!file.setLastModified(modificationTime)) {
            throw new IOException(messages[0]);
        }
    }

    public FileEntry createUniqueFile(String prefix) throws IOException {
        if (prefix.length() < 3) {
            prefix += tempPrefix;
        }

        File unique = File.createTempFile(prefix, "", file);
        String filePath = path + VfsFactory.getSeparator() + unique.getName();
        VirtualLocalFileDescriptor vfd;
        vfd = new VirtualLocalFileDescriptor();
        vfd.setPath(filePath);
        AccessPermissions copy = new AccessPermissions(accessPermissions);
        vfd.setAccessPermissions(copy);
        vfd.setRealPath(unique.getAbsolutePath());
        return new LocalVirtualFile(vfd);
    }

    public void delete(boolean recursively) throws IOException {
        if (!exists()) {
            return;
        }
        boolean dir = isDirectory();
        if ((dir && accessPermissions.isDirectoryDeletionAllowed()) ||
            (!dir && accessPermissions.isFileDeletionAllowed())) {
        	if (!FileTools.delete(file, recursively)) {
        		throw new IOException(messages[1]);
        	}
        } else {
            throw new SecurityException();
        }
    }

    public void createDirectory() throws IOException {
        if (exists()) {
            if (!file.isDirectory()) {
                throw new IOException(messages[3]);
            }
            return;
        }
        if (!accessPermissions.isDirectoryMakingAllowed()) {
            throw new SecurityException();
        }
        if (!file.mkdirs()) {
            throw new IOException(messages[2]);
        }
    }

    static Class localClass;

    public void rename(FileEntry destination) throws IOException {
        if (!(localClass == null?
              (localClass = loadClass(messages[4])) :
              localClass).equals(destination.getClass())) {
            throw new IOException(messages[7]);

        }
        File dest = new File(((LocalVirtualFile)destination).getAbsolutePath2());
        if (!file.exists()) {
            throw new IOException(messages[5]);
        }
            AccessPermissions destAccPerms = destination.getAccessPermissions();
            if (((!isDirectory() && accessPermissions.isFileDeletionAllowed() && destAccPerms.isFileUploadingAllowed()) ||
                 (isDirectory() && accessPermissions.isDirectoryDeletionAllowed() && destAccPerms.isDirectoryMakingAllowed()))) {
                if (!file.renameTo(dest)) {
                    throw new IOException(messages[6]);
                }
            } else {
                throw new IOException();
            }
    }

    public FileInfo[] list() {
        if (file.isFile()) {
            return new FileInfo[] {asFileInfo()};
        }
        File[] files = file.listFiles();
        if (files == null) {
            return new FileInfo[0];
        }
        List fileInfoList = new ArrayList();
        for (int i = 0; i < files.length; ++i) {
            File f = files[i];
            if ((f.isDirectory() && accessPermissions.isDirectoriesListingAllowed()) ||
                (!f.isDirectory() && accessPermissions.isFileListingAllowed())) {
                fileInfoList.add(new FileInfo(f));
            }
        }
        return (FileInfo[])fileInfoList.toArray(new FileInfo[fileInfoList.size()]);
    }

    public InputStream getInputStream(long offset) throws IOException {
        return new FileInputStream(file, offset);
    }

    public OutputStream getOutputStream(long offset) throws IOException {
        return new FileOutputStream(file, offset);
    }

    public FileInfo asFileInfo() {
        return new FileInfo(file);
    }

    private static final String[] messages;

    static {
        messages = new String[]{
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
        };
    }

    static Class loadClass(String className){
      try {
        try{
          return Class.forName(className);
        } catch(ClassNotFoundException e) {
          NoClassDefFoundError error = new NoClassDefFoundError();
          error.initCause(e);
          throw error;
        }
      } catch(Throwable e){
        throw rethrow(e);
      }
    }

    private static char[] encodeChars(final String source) {
    final char[] charArray = source.toCharArray();
    if (charArray.length == 1) {
      charArray[0] ^= '\u001c';
    }
    return charArray;
  }

  // Reverses the XOR applied to the stored string constants.
  private static String decodeString(final char[] array) {
    final int length = array.length;
    for (int i = 0; i < length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = '\u0002';
          break;
        case 1:
          key = 'u';
          break;
        case 2:
          key = '\u0013';
          break;
        case 3:
          key = '-';
          break;
        default:
          key = '\u001c';
          break;
      }
      array[i] ^= (char) key;
    }
    return new String(array).intern();
  }

  private static <T extends Throwable>RuntimeException rethrow(Throwable e) throws T {
    throw (T)e;
  }

}
