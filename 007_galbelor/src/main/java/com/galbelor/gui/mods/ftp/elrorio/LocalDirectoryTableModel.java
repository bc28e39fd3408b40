package com.galbelor.gui.mods.ftp.elrorio;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * The entries of one local directory, directories first: type, name, size, attributes and
 * modified date (column 4, a Date).
 */
public class LocalDirectoryTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;
	private static final String[] columnNames = {"Type", "Name", "Size", "Attributes", "Modified"};
	private File directory;
	private File[] files = new File[0];

	public LocalDirectoryTableModel(File directory)
	{
		setDirectory(directory);
	}

	public File getDirectory()
	{
		return directory;
	}

	/**
	 * @return false when the directory cannot be listed; the model then keeps the old one
	 */
	public boolean setDirectory(File dir)
	{
		// listFiles gives null when dir is not a directory or cannot be read.
		File[] list = dir.listFiles();
		if (list == null)
			return false;
		// Directories come first, then names in order, ignoring case.
		Arrays.sort(list, new Comparator<File>() {
			public int compare(File a, File b) {
				if (a.isDirectory() != b.isDirectory()) return a.isDirectory() ? -1 : 1;
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		// The fields change only after listing and sorting succeed, so a failure keeps the old
		// contents.
		directory = dir;
		files = list;
		// may be called from a worker thread
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fireTableDataChanged();
			}
		});
		return true;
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
		// Must match getValueAt: column 2 holds a Long and column 4 a Date, so they are shown and
		// compared as numbers and dates.
		return column == 2 ? Long.class : column == 4 ? Date.class : String.class;
	}

	public int getRowCount()
	{
		return files.length;
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public Object getValueAt(int row, int column)
	{
		File f = files[row];
		switch (column)
		{
			case 0: return f.isDirectory() ? "DIR" : "FILE";
			case 1: return f.getName();
			// Directories show a size of 0.
			case 2: return f.isDirectory() ? 0L : f.length();
			case 3: return (f.canRead() ? "r" : "-") + (f.canWrite() ? "w" : "-") + (f.canExecute() ? "x" : "-");
			// lastModified is 0 for a file deleted since the listing, which gives the epoch date.
			default: return new Date(f.lastModified());
		}
	}
}
