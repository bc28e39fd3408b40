package com.elrorio.filewatch;

/**
 *	Class FileWatcher.java<br><br>
 *
 *	The FileWatcher is a thread that polls the lastModified time of a file 
 *	and reports when it changes. It stops once the file no longer exists. 
 */
class FileWatcher extends Thread
{
	final FileMonitor monitor;

	FileWatcher (FileMonitor _monitor)
	{
		monitor = _monitor;
	}

	@Override
	public void run ()
	{
		monitor.running = true;
		long last_modified = monitor.file.lastModified ();
		while (monitor.running)
		{
			System.out.println(strings [1]);
			try
			{
				if (monitor.file.exists ())
				{
					long new_modified = monitor.file.lastModified ();
					if (new_modified != last_modified)
					{
						last_modified = new_modified;
						System.out.println(strings [2]);
					}
				} else
				{
					System.out.println(strings [0]);
					monitor.running = false;
					return;
				}

				Thread.sleep (monitor.pollInterval);
			} catch (InterruptedException ex)
			{
				ex.printStackTrace ();
			}
		}
	}
	private static final String [] strings = new String [] {"", "", ""};
}
