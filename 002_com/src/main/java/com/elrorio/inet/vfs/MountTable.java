package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class MountTable {

    private final FileEntry[] mounts;
    private FileEntry current;

    public MountTable(FileEntry[] mounts) {
        validate(mounts);
        this.mounts = (FileEntry[])mounts.clone();
        this.current = this.mounts[0];
    }

    public FileEntry[] getMounts() {
        return (FileEntry[])mounts.clone();
    }

    public FileEntry resolve(String path) throws FileSystemException {
        String originPath = current.getVirtualPath();
        String virtFullPath = VfsFactory.resolvePath(originPath, path);
        if (virtFullPath == null) {
            throw new FileSystemException();
        }
        FileEntry retValue = findMount(virtFullPath);
        if (retValue != null) {
            return retValue.createSuccessor(virtFullPath);
        }
        throw new FileSystemException();
    }

    public FileEntry getCurrent() {
        return current;
    }

    public void setCurrent(FileEntry file) {
        Assert.isTrue(file.isDirectory(), messages[4]);
        Assert.isTrue(findMount(file.getVirtualPath()) != null, messages[5]);
        this.current = file;
    }

    public FileInfo[] listFiles(FileEntry file) throws IOException {
        Assert.notNull(file, messages[2]);
        FileInfo[] files = file.list();
        if (!file.isDirectory()) {
            return files;
        }
        List output = new ArrayList();
        FileInfo fileInfo0 = file.asFileInfo();
        fileInfo0.setName(VfsFactory.getCurrentDirectoryName());
        output.add(fileInfo0);
        addMountedEntries(file.getVirtualPath(), output);
        AccessPermissions ap = file.getAccessPermissions();
        for (int i = 0; i < files.length; i++) {
            FileInfo info = files[i];
            if (isListable(info, ap) && !output.contains(info)) {
                output.add(info);
            }
        }
        return (FileInfo[])output.toArray(new FileInfo[output.size()]);
    }

    private FileEntry findMount(String fullPath) {
        FileEntry result = null;
        int length = -1;
        for (int i = 0; i < mounts.length; ++i) {
            FileEntry mount = mounts[i];
            if (!(!mount.contains(fullPath) || length >= mount.getVirtualPath().length())) {
                result = mount;
                length = mount.getVirtualPath().length();
            }
        }
        return (result == null || result.isDenied()) ? null : result;
    }

    private void validate(FileEntry[] mounts) {
        Assert.notNull(mounts);
        Assert.greater(mounts.length, 0L, messages[0]);
        checkOverlap(mounts);
        checkRoots(mounts);
    }

    private void checkOverlap(FileEntry[] mounts) {
        for (int i = 0; i < mounts.length; ++i) {
            FileEntry mount0 = mounts[i];
            for (int j = (i + 1); j < mounts.length; ++j) {
                FileEntry mount1 = mounts[j];
                Assert.isFalse(mount0.overlaps(mount1), messages[1]);
            }
        }
    }

    private void checkRoots(FileEntry[] mounts) {
        for (int i = 0; i < mounts.length; ++i) {
            if (mounts[i] instanceof LocalVirtualFile) {
                LocalVirtualFile localFile = (LocalVirtualFile)mounts[i];
                Assert.isTrue(localFile.isDirectory(), messages[3] + localFile.getAbsolutePath2());
            } else {
                Assert.isTrue(mounts[i].isDirectory(), messages[4]);
            }
        }
    }

    private boolean isListable(FileInfo info, AccessPermissions ap) {
        return  ((info.getType() == 'd') && ap.isDirectoriesListingAllowed()) ||
             ((info.getType() == '-') && ap.isFileListingAllowed());
    }

    private void addMountedEntries(String file,  List output) {
        for (int i = 0; i < mounts.length; ++i) {
            FileEntry mount = mounts[i];
            String mountName = mount.getVirtualPath();
            String mountFileName = VfsFactory.getName(mountName);
            if (!mountName.equals(file) && VfsFactory.getParent(mountName).equals(file)) {
                FileInfo info = mount.asFileInfo();
                info.setName(mountFileName);
                output.add(info);
            }
        }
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
        };
    }

    private static char[] encodeChars(final String source) {
    final char[] charArray = source.toCharArray();
    if (charArray.length == 1) {
      charArray[0] ^= '(';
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
          key = '&';
          break;
        case 1:
          key = '\u000e';
          break;
        case 2:
          key = 'p';
          break;
        case 3:
          key = '\u001b';
          break;
        default:
          key = '(';
          break;
      }
      array[i] ^= (char) key;
    }
    return new String(array).intern();
  }

}
