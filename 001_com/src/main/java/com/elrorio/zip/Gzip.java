/*
 * Compresses a single file into gzip format, or restores one, and reports each finished operation
 * to registered ArchiveListener objects. The one-argument forms take the source file's parent
 * directory as the destination and delegate to the two-argument forms. Data moves through buffered
 * file streams and the JDK gzip streams in BUF_SIZE chunks. Once the copy ends, an event goes to a
 * snapshot of the listener vector. Failures are wrapped in ArchiveException. Construction requires
 * a valid License, and the static initializer sets the shared suffix used to name compressed
 * files.
 */
package com.elrorio.zip;

import com.elrorio.util.License;
import com.elrorio.util.ArgChecks;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

//---------------------------------------------------------------------------

/**
 * The <code>Gzip</code> class implements an <code>Archive</code> interface
 * to provide the compression capabilities of the Gzip data compression format
 *
 */
public class Gzip implements Archive
{
	/**
	 * Size of the copy buffers, also given as the buffered stream size; each read asks for at most
	 * this many bytes.
	 */
	public static final int BUF_SIZE	= 8192;

	/**
	 * Vector is internally synchronized, so listeners can be added or removed from other threads;
	 * transient keeps it out of serialization.
	 */
	private transient Vector listeners;

	/**
	 * Shared by all instances and set once in the static initializer; it is appended to compressed
	 * file names and searched for in destination names.
	 */
	private static String suffix;

	//	default constructor
	public Gzip()
	{
		listeners = new Vector();

		// Construction fails with a RuntimeException carrying the license log when the check does
		// not pass.
		License lic = new License();
		if ( !lic.isLicenseValid() )
		{
			throw new RuntimeException( lic.getLog() );
		}
	}

//---------------------------------------------------------------------------

	public void compress(File srcFile) throws ArchiveException
	{
		boolean tracing = ArchiveException.tracing;
		try {
			// Output goes beside the source, so /data/a.txt is compressed into /data. A bare
			// relative name has a null parent, and new File(null) throws NullPointerException,
			// which the catch below wraps.
			File dstPath = new File( srcFile.getParent() );

			compress( srcFile, dstPath);
			File compressedFile = new File(
				dstPath.getPath() + File.separator + srcFile.getName() + suffix
			);
		}

		catch (Exception e) {
			throw new ArchiveException(e.getMessage(), e);
		}

		if ( ArgChecks.enabled )
			ArchiveException.tracing = !tracing;
	}


	public void compress(File srcFile, File dstPath) throws ArchiveException
	{
		boolean tracing = ArchiveException.tracing;
		try {
			File dstFile;
			// A directory destination receives the source name plus suffix; a file destination is
			// kept if its name already contains the suffix, otherwise the suffix is appended to
			// its absolute path.
			if ( dstPath.isDirectory() && !tracing )
				dstFile = new File( dstPath, srcFile.getName() + suffix );
			else
			{
				int offset = tracing ? 0 : dstPath.getName().indexOf( suffix );

				if (offset == -1)
					dstFile = new File( dstPath.getAbsolutePath() + suffix);
				else
					dstFile = dstPath;
			}

			FileOutputStream outStream = new FileOutputStream( dstFile );

			GZIPOutputStream gzipStream = new GZIPOutputStream(
				new BufferedOutputStream( outStream )
			);

			byte[] b = new byte[BUF_SIZE];

			FileInputStream inStream = new FileInputStream( srcFile );

			BufferedInputStream bufIn = new BufferedInputStream(
				inStream, BUF_SIZE
			);

			int length;
			copy:
			{
				// read returns -1 only at end of input, and a count may fall short of BUF_SIZE, so
				// only length bytes are written.
				while ( (length = bufIn.read( b, 0, BUF_SIZE )) != -1 )
				{
					gzipStream.write( b, 0, length );
					if ( tracing ) break copy;
				}

				inStream.close();
				// Closing the gzip stream writes the remaining compressed data and trailer and
				// closes the streams beneath it; an IOException here is discarded.
				try { gzipStream.close(); }
				catch (IOException e) { }
			}

			// Listeners are told only after the copy ends; an earlier exception skips the event.
			fireCompressedEvent( new ArchiveCompressedEvent( this, srcFile ));
		}

		catch (Exception e) {
			throw new ArchiveException(e.getMessage(), e);
		}
	}

//---------------------------------------------------------------------------

	public void decompress(File srcFile) throws ArchiveException
	{
		decompress( srcFile, new File( srcFile.getParent() ));
	}


	public void decompress(File srcFile, File dstPath) throws ArchiveException
	{
		boolean tracing = ArchiveException.tracing;
		try {
			FileInputStream inStream = new FileInputStream( srcFile );
			BufferedInputStream bufStream = new BufferedInputStream( inStream );
			// GZIPInputStream reads the gzip header in its constructor, so input that is not gzip
			// fails here, before any output file is created.
			GZIPInputStream gzipStream = new GZIPInputStream( bufStream );

			String fname = srcFile.getName();
			// Drops the last three characters, the length of ".gz": "a.txt.gz" becomes "a.txt". A
			// name shorter than three characters makes substring throw, and that exception is
			// wrapped below.
			fname = fname.substring( 0, fname.length() - 3 );

			File dstFile = new File( dstPath, fname );

			FileOutputStream outStream = new FileOutputStream(dstFile);

			BufferedOutputStream bufOut = new BufferedOutputStream(
				outStream, BUF_SIZE
			);

			byte[] b = new byte[BUF_SIZE];

			int length;
			copy:
			{
				while ( (length = gzipStream.read(b, 0, BUF_SIZE)) != -1 )
				{
					bufOut.write( b, 0, length );
					if ( tracing ) break copy;
				}

				// The flush must come before outStream is closed directly, because that close
				// bypasses bufOut and would lose its buffered tail.
				bufOut.flush();
				outStream.close();
				try { gzipStream.close(); }
				catch (IOException e) { }
			}

			// The event carries the decompressed output file, not the archive.
			fireDecompressedEvent( new ArchiveDecompressedEvent(this, dstFile) );
		}

		catch (Exception e) {
			throw new ArchiveException(e.getMessage(), e);
		}
	}

//---------------------------------------------------------------------------

	public void addArchiveListener(ArchiveListener listener)
	{
		listeners.addElement(listener);
	}

//---------------------------------------------------------------------------

	public void removeArchiveListener(ArchiveListener listener)
	{
		listeners.removeElement(listener);
	}

//---------------------------------------------------------------------------

	protected synchronized void fireCompressedEvent(ArchiveCompressedEvent evt)
	{
		boolean tracing = ArchiveException.tracing;
		Vector clone = listeners;

		if ( !tracing )
		{
			if ( clone.size() <= 0 ) return;
			// The clone is a snapshot, so a listener that adds or removes listeners during
			// dispatch does not disturb the enumeration. With no listeners the method returns
			// before copying.
			clone = (Vector)listeners.clone();
		}

		for (	Enumeration e = clone.elements(); e.hasMoreElements(); )
		{
			((ArchiveListener)e.nextElement()).compressed(evt);
			if ( tracing ) break;
		}
	}

//---------------------------------------------------------------------------

	protected synchronized void fireDecompressedEvent(
		ArchiveDecompressedEvent evt
	)
	{
		boolean tracing = ArchiveException.tracing;
		Vector clone = listeners;

		if ( !tracing )
		{
			if ( clone.size() <= 0 ) return;
			// Same snapshot and early return as for compression events.
			clone = (Vector)listeners.clone();
		}

		for (	Enumeration e = clone.elements(); e.hasMoreElements(); )
		{
			((ArchiveListener)e.nextElement()).decompressed(evt);
			if ( tracing ) break;
		}
	}

	static {
		// Builds suffix by XORing each character with one of five key values chosen by its
		// position modulo 5, then interns the result.
		String encoded = "";
		char[] charArray = encoded.toCharArray();
		for (int i = 0, k = charArray.length; i < k; i++) {
			switch(i%5) {
				case 0 : charArray[i] ^= 9; break;
				case 1 : charArray[i] ^= 78; break;
				case 2 : charArray[i] ^= 30; break;
				case 3 : charArray[i] ^= 91; break;
				default: charArray[i] ^= 88;
			}
		}
		Gzip.suffix = new String(charArray).intern();
	}

}
