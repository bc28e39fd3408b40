/*
 * Presents several mounted FileEntry roots as one tree with a current directory. The constructor
 * checks that the mounts are non-empty, pairwise non-overlapping and all directories, keeps its
 * own copy of the array and starts at the first mount. resolve interprets paths relative to the
 * current node, picks the longest matching mount that is not denied, and asks that mount for a
 * successor node. list merges a directory's own entries with mount points that sit under it.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class MountedFileSystem implements FileSystemSession {

// Constructors --------------------------------------------------------------

  public MountedFileSystem(FileEntry[] nodes) {
    // Validation runs first, so the array is known to be non-null and non-empty before clone and
    // nodes[0].
    validate(nodes);
    // The shallow clone stops callers from later replacing or reordering mounts; the FileEntry
    // objects themselves are shared.
    this.nodes = (FileEntry[])nodes.clone();
    this.current = this.nodes[0];
  }

// Accessors -----------------------------------------------------------------

  public FileEntry[] getNodes() {
    return (FileEntry[])nodes.clone();
  }

// Public --------------------------------------------------------------------

  public FileEntry resolve(String path) throws FileSystemException {
    // Relative paths resolve against the current node's path. A null result is treated as an
    // invalid path.
    String _resolved = PathUtils.resolve(current.getPath(), path);
    if (_resolved == null) throw new FileSystemException();
    FileEntry _node = findNode(_resolved);
    // The successor is built by the longest matching mount, using the full resolved path.
    if (_node != null) return _node.createSuccessor(_resolved);
    throw new FileSystemException();
  }

  public FileEntry getCurrent() {
    return current;
  }


  public void setCurrent(FileEntry node){
    // The new current node must be a directory and must lie under a mount that is not denied.
    Assert.isTrue(node.isDirectory(), strings[2]);
    Assert.isTrue(findNode(node.getPath()) != null, strings[3]);
    current = node;

  }

  public FileInfo[] list(FileEntry node) throws IOException{
    Assert.notNull(node, strings[0]);
    FileInfo[] _infos = node.list();
    // A non-directory's own listing is returned unchanged, without "." or mount entries.
    if (!node.isDirectory()) return _infos;

    List _result = new ArrayList();
    // The node's own info, renamed to the current-directory name, always comes first.
    FileInfo _info = node.asFileInfo();
    _info.setName(PathUtils.currentDir());
    _result.add(_info);
    // Mount points are added before disk entries. contains relies on FileInfo equality, so a disk
    // entry equal to a mount entry is listed once.
    addMountEntries(node.getPath(), _result);
    AccessPermissions _permission = node.getAccessPermissions();
    for (int i=0;i<_infos.length;i++) {
        FileInfo _cur = _infos[i];
        if (isVisible(_cur, _permission) && !_result.contains(_cur)) _result.add(_cur);
    }
    return (FileInfo[])_result.toArray(new FileInfo[_result.size()]);
  }


// Private -------------------------------------------------------------------

  private FileEntry findNode(String path){
    // Longest match wins. If mounts / and /pub both match /pub/x, /pub wins with length 4 over 1.
    // On equal lengths the earlier mount is kept, because the test is strict.
    FileEntry _found = null;
    int _len = -1;
    for (int i=0;i<nodes.length;i++) {
        FileEntry _cur = nodes[i];
        if (_cur.matches(path)){
            if (_len < _cur.getPath().length()){
                _found = _cur;
                _len = _cur.getPath().length();
            }
        }
    }
    // A denied winner hides the path entirely rather than falling back to a shorter mount.
    return (_found == null || _found.isDenied()) ? null : _found;
  }

  private void validate(FileEntry[] nodes) {
    Assert.notNull(nodes);
    // At least one mount is required, since the constructor starts at nodes[0].
    Assert.greater(nodes.length, 0L, strings[1]);
    ensureDisjoint(nodes);
    checkDirectories(nodes);
  }

  private void ensureDisjoint(FileEntry[] nodes) {
    for (int i=0;i<nodes.length;i++) {
        FileEntry _lhs = nodes[i];
        for (int j=i+1;j<nodes.length;j++) {
            // Each unordered pair is checked once because j starts after i.
            Assert.isFalse(_lhs.overlaps(nodes[j]), strings[4]);
        }
    }
  }

  private void checkDirectories(FileEntry[] nodes){
    for (int i=0;i<nodes.length;i++) {
        // For local mounts the failure message includes the absolute disk path.
        if (nodes[i] instanceof LocalFileNode){
            LocalFileNode _cur = (LocalFileNode)nodes[i];
            Assert.isTrue(_cur.isDirectory(), strings[5] + _cur.getAbsolutePath2());
        }else{
            Assert.isTrue(nodes[i].isDirectory(), strings[2]);        
        }
    }
  }

  private boolean isVisible(FileInfo info, AccessPermissions access){
    // Only types 'd' and '-' can be visible; entries of any other type are dropped from directory
    // listings.
    return (info.getType() == 'd' && access.isDirectoriesListingAllowed()) ||
           (info.getType() == '-' && access.isFileListingAllowed());
  }

  private void addMountEntries(String path, List result) {
    for (int i=0;i<nodes.length;i++) {
        FileEntry _cur = nodes[i];
        String _curPath = _cur.getPath();
        String _name = PathUtils.getName(_curPath);
        // A mount is listed when normalizing its path gives the listed path while its raw path
        // differs; the entry is named by the last element of the mount path.
        if (!_curPath.equals(path) && PathUtils.normalize(_curPath).equals(path)){
            FileInfo _info = _cur.asFileInfo();
            _info.setName(_name);
            result.add(_info);
        }
    }
    
  }

// Fields --------------------------------------------------------------------

  private final FileEntry[] nodes;
  /**
   * Starts at the first mount and changes only through setCurrent.
   */
  private FileEntry current;

  /**
   * Assertion messages: 0 for a null node in list, 1 for an empty mount array, 2 for a
   * non-directory, 3 for a node outside every mount, 4 for overlapping mounts, 5 as the prefix for
   * a local mount that is not a directory.
   */
  private static final String[] strings = new String[] {decipherString(""),decipherString(""),decipherString(""),decipherString(""),decipherString(""),decipherString("")};

// Static --------------------------------------------------------------------
    private static String decipherString(String s)
    {
        // Same character transformation as LocalFileNode, with its own constants: an XOR chosen by
        // index modulo 5, an extra one for single characters, then interning.
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 40;
        for(int i = 0; i < chars.length; i++)
            switch(i % 5)
            {
            case 0:
                chars[i] ^= 126;
                break;

            case 1:
                chars[i] ^= 125;
                break;

            case 2:
                chars[i] ^= 34;
                break;

            case 3:
                chars[i] ^= 4;
                break;

            default:
                chars[i] ^= 40;
                break;
            }

        return (new String(chars)).intern();
    }

}
