/*
 * Walks a remote SFTP directory tree depth-first and reports each regular file to observers as a
 * "directory,filename" string.
 */
package com.galbelor.engine.mods.sftp.elrorio;

import com.galbelor.engine.utils.Log;
import com.elrorio.inet.sftp.Sftp;
import com.elrorio.inet.sftp.SftpFile;

import java.io.File;
import java.util.Observable;

class SFtpFileWalker_elrorio extends Observable {

	Sftp sftp;
	boolean stopWalking = false;

	public void walk(String dirName, boolean includeSubDirectories, Sftp sftp1) {
		// The flag is checked only on entry. After a stop, the current loop still reports its
		// files, but each later subdirectory call returns at once.
		if (this.stopWalking == true) {
			return;
		}
		sftp = sftp1;
		try {
			SftpFile[] dirContent = SFtpUtilities_elrorio.getRemoteDirList(sftp, dirName);
			for (int i = 0; i < dirContent.length; i++) {
				SftpFile tF = (SftpFile) dirContent[i];
				// A name holding a separator would put the local copy outside the target folder.
				if (tF.getFilename().indexOf('/') >= 0 || tF.getFilename().indexOf(File.separatorChar) >= 0)
					continue;
				// When includeSubDirectories is false, a directory matches neither branch, so it
				// is neither walked nor reported.
				if (tF.isDirectory() && includeSubDirectories) {
					if (  !tF.getFilename().equals(".") && !tF.getFilename().equals("..") ) {
						// Let's go down to the next branch
						walk(dirName + "/" + tF.getFilename(), includeSubDirectories, sftp);
					}
				} else if (!tF.isDirectory()) {
					// Observers receive "directory,filename"
					String file = dirName + "," + tF.getFilename();
					// Observable delivers a notifyObservers call only after setChanged, so each
					// file needs both calls.
					setChanged();
					notifyObservers(file);
				}
			}
		} catch (Exception e) {
			// Each recursive call has its own catch, so a failure inside a subdirectory is logged
			// and the parent goes on with its remaining entries.
			Log.debug(e);
		}		
	}

	public void stopWalking() {
		this.stopWalking = true;
	}

}
