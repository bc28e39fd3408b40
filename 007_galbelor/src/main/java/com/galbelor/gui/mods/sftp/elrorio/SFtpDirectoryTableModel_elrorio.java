package com.galbelor.gui.mods.sftp.elrorio;

import com.galbelor.engine.utils.Log;
import com.elrorio.inet.sftp.Sftp;
import com.elrorio.inet.sftp.SftpFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * The entries of the session's current remote directory, directories first, with the columns of
 * the local table: type, name, size, permissions and modified date (column 4, a Date).
 */
public class SFtpDirectoryTableModel_elrorio extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;
	private static final String[] columnNames = {"Type", "Name", "Size", "Permissions", "Modified"};
	private Sftp sftp;
	private ArrayList<SftpFile> files = new ArrayList<SftpFile>();

	public void setSftp(Sftp sftp)
	{
		this.sftp = sftp;
	}

	/**
	 * Changes the session's directory and lists it.
	 * @return false when the directory cannot be entered or listed
	 */
	public boolean setDirectory(String dir)
	{
		try
		{
			// The session is left in the new directory, unlike with
			// SFtpUtilities_elrorio.getRemoteDirList.
			sftp.setDir(dir);
			ArrayList<SftpFile> list = new ArrayList<SftpFile>();
			Enumeration<?> e = sftp.getDirListing();
			while (e.hasMoreElements())
			{
				SftpFile f = (SftpFile) e.nextElement();
				// Drops the . entry; .. stays and is sorted among the directories.
				if (!f.getFilename().equals("."))
					list.add(f);
			}
			Collections.sort(list, new Comparator<SftpFile>() {
				public int compare(SftpFile a, SftpFile b) {
					if (a.isDirectory() != b.isDirectory()) return a.isDirectory() ? -1 : 1;
					return a.getFilename().compareToIgnoreCase(b.getFilename());
				}
			});
			// Rows are replaced only after a full listing. On failure the old rows stay, though
			// the session may already be in the new directory.
			files = list;
			// called from a worker thread
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					fireTableDataChanged();
				}
			});
			return true;
		}
		catch (Exception e)
		{
			// A null sftp also ends up here, which gives false.
			Log.debug(e);
			return false;
		}
	}

	public String[] getColumnNames()
	{
		return columnNames;
	}

	public String getColumnName(int column)
	{
		return columnNames[column];
	}

	public Class<?> getColumnClass(int column)
	{
		return column == 2 ? Long.class : column == 4 ? Date.class : String.class;
	}

	public int getRowCount()
	{
		return files.size();
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public Object getValueAt(int row, int column)
	{
		SftpFile f = files.get(row);
		switch (column)
		{
			case 0: return f.isDirectory() ? "DIR" : "FILE";
			case 1: return f.getFilename();
			case 2: return f.getFilesize();
			case 3: return f.getPermission();
			// The modification time is used as milliseconds, as in
			// SFtpUtilities_elrorio.newRemFile.
			default: return new Date(f.getModificationTime());
		}
	}
}
