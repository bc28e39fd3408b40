/*
 * Maps one virtual path onto a file or directory on the local disk and carries out file operations
 * on it. The backing File comes from the descriptor's real path. createSuccessor and
 * createUniqueFile build new nodes by filling a fresh descriptor from this node's path and
 * permissions. Deletion, directory creation, rename and listing check the node's AccessPermissions
 * first. Failure messages come from a static table filled once at class load. rename compares the
 * target's class with one loaded by name and kept in a shared static field.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.FileInfo;
import com.elrorio.util.FileTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class LocalFileNode extends FileEntry {

// Constants -----------------------------------------------------------------

  // appended to prefixes shorter than the three characters File.createTempFile requires
  private static final String tempFilePadding;

  /**
   * Message table: entries 0 and 1 serve createDirectory, 2 setModificationTime, 3 delete, and 4,
   * 6 and 7 rename; entry 5 is the class name that rename loads.
   */
  private static final String[] strings;

  static {
    // The entries are built in a local array, which is published to the final field only after all
    // eight are set.
    String[] _strings = new String[8];
    tempFilePadding = decipherString("");
    _strings[0] = decipherString("");
    _strings[1] = decipherString("");
    _strings[2] = decipherString("");
    _strings[3] = decipherString("");
    _strings[4] = decipherString("");
    _strings[5] = decipherString("");
    _strings[6] = decipherString("");
    _strings[7] = decipherString("");
    strings = _strings;
  }

// Constructors --------------------------------------------------------------

  public LocalFileNode(VirtualLocalFileDescriptor descriptor) {
    super(descriptor);
    // Every query and operation below goes to this File built from the descriptor's real path.
    file = new File(descriptor.getRealPath());
  }

// Accessors -----------------------------------------------------------------

  public String getAbsolutePath2() {
    // rename reads this on the target node to get the destination of File.renameTo.
    return file.getAbsolutePath();
  }

// Public --------------------------------------------------------------------

  public FileEntry createSuccessor(String path) {
    // If the resolved path equals this node's path, the node itself is returned. Otherwise the
    // substring step assumes the resolved path begins with this node's path; the rest is appended
    // under the backing file. Example: node path /pub resolving to /pub/docs/a.txt appends
    // docs/a.txt to the backing directory.
    String _normalized = PathUtils.resolve(this.path, path);
    if (this.path.equals(_normalized)) return this;
    String _postfix = _normalized.substring(this.path.length());
    // Virtual separators are swapped for File.separatorChar so the remainder forms a valid path on
    // the local disk.
    String _realPath = new File(file, _postfix.replace(PathUtils.separatorChar(), File.separatorChar)).getAbsolutePath();
    VirtualLocalFileDescriptor _descriptor = new VirtualLocalFileDescriptor();
    _descriptor.setPath(_normalized);
    // The successor takes on this node's permissions and its secured and denied flags, so checks
    // on the child follow the mount's rules.
    _descriptor.setAccessPermissions(new AccessPermissions(permissions));
    _descriptor.setRealPath(_realPath);
    _descriptor.setSecured(secured);
    _descriptor.setDenied(denied);
    return new LocalFileNode(_descriptor);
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

  public void setModificationTime(long time) throws IOException{
    // File.setLastModified reports failure only through its false result, so that result is turned
    // into an exception here.
    if (!file.setLastModified(time)) throw new IOException(strings[2]);
  }

  public FileEntry createUniqueFile(String prefix) throws IOException {
    if (prefix.length() < 3) prefix = prefix + tempFilePadding;
    // Passing an empty suffix instead of null keeps createTempFile from adding .tmp, so the name
    // is the prefix plus a generated part inside the backing directory.
    File _localTemp = File.createTempFile(prefix, "", file);
    // The virtual path is this path, then a separator, then the temp file's name. Unlike
    // createSuccessor, the secured and denied flags are not set on this descriptor.
    String _realPath = new StringBuffer().append(path).append(PathUtils.separator()).append(_localTemp.getName()).toString();
    VirtualLocalFileDescriptor _descriptor = new VirtualLocalFileDescriptor();
    _descriptor.setPath(_realPath);
    _descriptor.setAccessPermissions(new AccessPermissions(permissions));
    _descriptor.setRealPath(_localTemp.getAbsolutePath());
    return new LocalFileNode(_descriptor);
  }

  public void delete(boolean recursive) throws IOException {
    // Deleting a missing entry does nothing and does not throw.
    if (!exists()) return;
    boolean _directory = isDirectory();
    // The permission checked depends on whether the entry is a file or a directory. A refusal
    // throws the unchecked SecurityException instead of IOException.
    if ((_directory && !permissions.isDirectoryDeletionAllowed()) || (!_directory && !permissions.isFileDeletionAllowed()))
      throw new SecurityException();
    // With recursive set, FileTools.delete receives the flag for directories; a false result
    // becomes an IOException.
    if (!FileTools.delete(file, recursive)) throw new IOException(strings[3]);
  }

  public void createDirectory() throws IOException {
    // An existing directory counts as success. An existing regular file is an error. The creation
    // permission is checked only when something must be made.
    if (exists()){
      if (!file.isDirectory()) throw new IOException(strings[0]);
      return;
    }
    if (!permissions.isDirectoryMakingAllowed()) throw new SecurityException();
    // mkdirs also creates missing parent directories, so one call can build a deep path.
    if (!file.mkdirs()) throw new IOException(strings[1]);
  }


  public void rename(FileEntry node) throws IOException{
    // The target must be exactly the class loaded from strings[5], which is cached in
    // localFileClass on first use; the cast on the next step relies on this check.
    if (!(localFileClass == null ? (localFileClass = loadClass(strings[5])) : localFileClass).equals(node.getClass()))
      throw new IOException(strings[7]);

    File _to = new File(((LocalFileNode)node).getAbsolutePath2());
    if (!file.exists()) throw new IOException(strings[4]);
    AccessPermissions _permission = node.getAccessPermissions();
    // A file move needs file deletion here and uploading on the target. A directory move needs
    // directory deletion here and directory making on the target. Any other case throws an
    // IOException with no message.
    if ((!isDirectory() && permissions.isFileDeletionAllowed() && _permission.isFileUploadingAllowed()) ||
        (isDirectory() && permissions.isDirectoryDeletionAllowed() && _permission.isDirectoryMakingAllowed())) {
      if (!file.renameTo(_to))
        throw new IOException(strings[6]);
    }else{
      throw new IOException(  );
    }
  }

  public FileInfo[] list() {
    // A plain file lists as a single entry describing itself. A null from listFiles, which means
    // not a directory or an I/O failure, yields an empty array.
    if (file.isFile()) return new FileInfo[]{asFileInfo()};
    File[] _files = file.listFiles();
    if (_files == null) return new FileInfo[0];
    List _infos = new ArrayList();
    for (int i=0;i<_files.length;i++) {
      File _file = _files[i];
      // Each child is kept only if the listing permission for its kind is granted. No "." entry is
      // added here.
      if ((_file.isDirectory() && permissions.isDirectoriesListingAllowed()) || (!_file.isDirectory() && permissions.isFileListingAllowed()))
        _infos.add(new FileInfo(_file));
    }
    return (FileInfo[])_infos.toArray(new FileInfo[_infos.size()]);
  }

  public InputStream getInputStream(long offset) throws IOException {
    // The offset is the byte position where reading starts in the project's stream wrapper;
    // getOutputStream does the same for writing.
    return new com.elrorio.inet.util.FileInputStream(file, offset);
  }

  public OutputStream getOutputStream(long offset) throws IOException {
    return new com.elrorio.inet.util.FileOutputStream(file, offset);
  }


  public FileInfo asFileInfo() {
    return new FileInfo(file);
  }


  /**
   * A ClassNotFoundException becomes a NoClassDefFoundError that keeps the cause, so callers need
   * no checked handling.
   */
  static Class loadClass(String classname){
    try {
      return Class.forName(classname);
    }catch(ClassNotFoundException e){
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

// Fields --------------------------------------------------------------------

  private final File file;
        
  /**
   * Null until the first rename loads it, then shared by all instances.
   */
  static java.lang.Class localFileClass; 

// Static --------------------------------------------------------------------

  private static String decipherString(String s) {
    // Each character is XORed with a constant chosen by its index modulo 5. A one-character input
    // gets one extra XOR first. The result is interned.
    char chars[] = s.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 0x34;
    for (int i = 0; i < chars.length; i++)
      switch (i % 5) {
      case 0:
        chars[i] ^= 88;
        break;

      case 1:
        chars[i] ^= 101;
        break;

      case 2:
        chars[i] ^= 112;
        break;

      case 3:
        chars[i] ^= 6;
        break;

      default:
        chars[i] ^= 52;
        break;
      }

    return (new String(chars)).intern();
  }
}
