package com.elrorio.filewatch;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class DirectoryWatcher extends Thread
{

	final DirectoryMonitor monitor;

	private Map [] knownFiles;
	private Map [] known_modified;
	private Map [] currentFiles;
	
	DirectoryWatcher(DirectoryMonitor _monitor)
	{
		this.monitor = _monitor;
		currentFiles = new HashMap [monitor.directories.length];
		knownFiles = new HashMap [monitor.directories.length];
		known_modified = new HashMap [monitor.directories.length];
	}

	@Override
	public void run()
	{
		monitor.running = true;

		//	assume that all monitored directories are currently empty
		for (int i=0; i<monitor.directories.length; i++)
		{
			currentFiles [i] = new HashMap ();
			knownFiles [i] = new HashMap ();
			known_modified [i] = new HashMap ();
		}

		//	poll the directories for as long as the thread lives; the running flag is not checked
		while (true)
		{
			System.out.println(strings [1]);

			for (int i=0; i<monitor.directories.length; i++)
			{
				File [] files = monitor.directories [i].listFiles ();

				//	populate the current list of files in this directory
				Map currentMap = currentFiles [i];
				currentMap.clear ();

				//	there are some files in this directory
				if (files != null)
				{
					for (int j=0; j<files.length; j++)
					{
						//	only do stuff with files, not subdirectories
						File candidateFile = files [j];
						if (candidateFile.isFile ())
						{
							currentFiles [i].put (files [j].getName (), files [j]);
						}
					}
				}
				currentMap = currentFiles [i];

				//	compare the current list with the known list
				Iterator iter = currentMap.keySet ().iterator ();
				while (iter.hasNext ())
				{
					String fileName = (String) iter.next ();

					//	if it is in the current list, but not the known list,
					//	there is a new file in this directory
					if (!knownFiles [i].containsKey (fileName))
					{
						System.out.println (strings [3]);
					}
				}

				//	compare the known list with the current list
				iter = knownFiles [i].keySet ().iterator ();
				while (iter.hasNext ())
				{
					String fileName = (String) iter.next ();

					//	if it is in the known list, but not in the current list,
					//	some user has either delete the file, or
					//	the file previously in this directory has moved elsewhere
					if (!currentFiles [i].containsKey (fileName))
					{
						System.out.println (strings [2]);
					} else
					{
						//	a file with this name in the directory is known
						currentMap = currentFiles [i];
						File file = (File) currentMap.get (fileName);
						
						//	get the last known modification time
						Long modified = (Long) known_modified [i].get (fileName);

						if (modified.longValue () != file.lastModified ())
						{
							System.out.println (strings [0]);
						}
					}
				}

				//	store the current files so that we can check for modifications on the next loop
				knownFiles [i].clear ();
				knownFiles [i].putAll (currentFiles [i]);
				known_modified [i].clear ();
				iter = currentFiles [i].keySet ().iterator ();
				while (iter.hasNext ())
				{
					String fileName = (String) iter.next ();
					File file = (File) currentFiles [i].get (fileName);
					known_modified [i].put (fileName, file.lastModified ());
				}
			}	//	for loop

			try
			{
				Thread.sleep (monitor.pollInterval);
			} catch (InterruptedException ex)
			{
				ex.printStackTrace ();
			}
		}
	}

	private static final String [] strings = new String [] {"", "", "", ""};
}
