/*
 * Registers itself with an EventContext as a creation-request handler and answers requests whose
 * descriptor is an FtpResourceDescriptor. For each one it builds an FtpTransferClient or
 * FtpsTransferClient from the connection type, sets the timeout and debug logging, connects it and
 * wraps it in a FileTransferResource. For the FtpsTransferClient types, a key alias that is set is
 * resolved through the context into a client key store. Debug output goes to a temp file in the
 * log directory or to a discarding stream. A failure is logged, the debug stream closed and the
 * error stored on the request instead of thrown.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.ConnectionException;
import com.elrorio.FileTransferClient;
import com.elrorio.FtpTransferClient;
import com.elrorio.FtpsTransferClient;
import com.elrorio.inet.mft.common.KeyPairRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.KeyStoreTools;
import com.elrorio.util.io.NullOutputStream;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.CreateResourceRequest;
import com.elrorio.util.resources.CreateResourceRequest.CreationException;
import com.elrorio.util.resources.CreateResourceRequest.Handler;
import com.elrorio.util.resources.ResourceDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FtpResourceFactory
	implements Handler {
	
	private final EventContext context;
	private final Logger logger;
	private static final String[] strings;

	public FtpResourceFactory(EventContext context) {
		Assert.notNull(context);
		this.context = context;
		logger = Logger.getLogger(strings[1]);
		// The request class is loaded by name once and cached in the static field so later
		// factories reuse it; a missing class surfaces as NoClassDefFoundError.
		this.context.bind(cachedCreateResourceRequestClass != null ? cachedCreateResourceRequestClass
		                  : (cachedCreateResourceRequestClass = loadClass(strings[0])), this);
	}

	@Override
	public void handle(CreateResourceRequest request) {
		ResourceDescriptor descriptor = request.getDescriptor();
		// Requests for other descriptor types are left untouched, with neither a resource nor an
		// error set.
		if (!(descriptor instanceof FtpResourceDescriptor)) {
			return;
		}
		FileTransferClient transfer = null;
		try {
			transfer = getFileTransfer((FtpResourceDescriptor) descriptor);
			transfer.connect();
			request.setResource(new FileTransferResource(descriptor, transfer));
		} catch (Throwable e) {
			logger.log(Level.WARNING, strings[4], e);
			closeLogging(transfer);
			request.setError(new CreationException(e));
		}
	}

	private FileTransferClient getFileTransfer(FtpResourceDescriptor descriptor) throws Exception {
	           boolean bool = SftpResourceDescriptor.enabled;
		String type = descriptor.getConnectionType();
		if ((strings[9]).equals(type)) {
			FileTransferClient transferRegular = createRegularTransfer(descriptor);
			if (!bool) {
			    // The cast keeps only the low 32 bits of the long timeout, so values above
			    // Integer.MAX_VALUE wrap.
			    transferRegular.setTimeout((int) descriptor.getTimeout());
			    setupLogging(transferRegular, descriptor);
			    return transferRegular;
			}
		}
		
		if ((strings[7]).equals(type)) {
			FileTransferClient transferExplicitSsl = createExplicitSslTransfer(descriptor);
			if (!bool) {
			    transferExplicitSsl.setTimeout((int) descriptor.getTimeout());
			    setupLogging(transferExplicitSsl, descriptor);
			    return transferExplicitSsl;
			}
		}
		
		if ((strings[10]).equals(type)) {
		   FileTransferClient transferImplicitSsl = createImplicitSslTransfer(descriptor);
		   if (!bool) {
		        transferImplicitSsl.setTimeout((int) descriptor.getTimeout());
		        setupLogging(transferImplicitSsl, descriptor);
		        return transferImplicitSsl;
		    }
		}
		
		// Reached for a type that matches none of the three entries, and also whenever
		// SftpResourceDescriptor.enabled is set, since each branch returns only when that flag is
		// false.
		throw new ConnectionException(new StringBuffer().append(strings[8]).append(type).toString());
	}

	private FileTransferClient createImplicitSslTransfer(FtpResourceDescriptor descriptor) throws Exception {
	    // The final true is the only difference from createExplicitSslTransfer, which passes
	    // false.
	    FtpsTransferClient impliciSslTransfer =  new FtpsTransferClient(descriptor.getHost(), descriptor.getUsername(), descriptor.getPassword(), descriptor.getPort(), true);
        if (StringTools.isValidString(descriptor.getKey())) {
            impliciSslTransfer.setClientKeyStore(getKeyStore(descriptor.getKey()), "");
        }
        return impliciSslTransfer;
    }
	
	private FileTransferClient createExplicitSslTransfer(FtpResourceDescriptor descriptor) throws Exception {
		FtpsTransferClient digestTransfer =  new FtpsTransferClient(descriptor.getHost(), descriptor.getUsername(), descriptor.getPassword(), descriptor.getPort(), false);
		if (StringTools.isValidString(descriptor.getKey())) {
			digestTransfer.setClientKeyStore(getKeyStore(descriptor.getKey()), "");
		}

		return digestTransfer;
	}

	private FileTransferClient createRegularTransfer(FtpResourceDescriptor descriptor) {
		return new FtpTransferClient(descriptor.getHost(), descriptor.getUsername(), descriptor.getPassword(), descriptor.getPort());
	}

	private KeyStore getKeyStore(String alias) throws HandleException, KeyStoreException {
		KeyPairRequest keyEntry = new KeyPairRequest(context, alias).resolve();
		KeyStore keyStore = KeyStoreTools.createNew();
		// The key pair resolved through the context is stored in a fresh key store under the same
		// alias, with an empty key password.
		keyStore.setKeyEntry(alias, keyEntry.getPrivateKey(), new char[0], keyEntry.getCertificates());
		return keyStore;
	}

	private synchronized void setupLogging(FileTransferClient transfer, FtpResourceDescriptor descriptor) {
		String logDirectory = descriptor.getLogDirectory();
		// Without a log directory, output goes to a stream that discards it and debug is switched
		// off.
		if (!StringTools.isValidString(logDirectory)) {
			transfer.setDebugStream(new PrintStream(new NullOutputStream()));
			transfer.setDebug(false);
			return;
		}
		try {
			File parentDirectory = createDirectory(logDirectory);
			File tempLogFile = File.createTempFile(new StringBuffer().append(descriptor.getHost()).append(
			"").toString(), strings[6], parentDirectory);
			PrintStream logStream = new PrintStream(new FileOutputStream(tempLogFile));
			transfer.setDebugStream(logStream);
			transfer.setDebug(true);
		} catch (Throwable e) {
			logger.log(Level.WARNING, strings[5], e);
		}
	}

	private void closeLogging(FileTransferClient transfer) {
		// Null-safe because handle calls it after failures that may happen before the client
		// exists or before it has a debug stream.
		if (transfer == null || transfer.getDebugStream() == null) {
			return;
		}
		IOTools.close(transfer.getDebugStream());
	}
	
	private File createDirectory(String logDirectory) {
		String debug = strings[2];
		File directory = new File(logDirectory);
		if (!directory.exists()) {
			// A false result from mkdirs is still accepted when the directory exists by then, for
			// example if it was created concurrently.
			Assert.isTrue(directory.mkdirs() || directory.exists(), debug);
			if (!SftpResourceDescriptor.enabled) {
			   return directory;
			}
		}
			// An existing path must be a directory; a newly created one reaches this check only
			// when SftpResourceDescriptor.enabled is set.
			Assert.isTrue(directory.isDirectory(), strings[3]);
			return directory;  
	}

	static {
		strings = new String[]{decode(prepare("")),
				decode(prepare("")), decode(prepare("")),
				decode(prepare("")), decode(prepare("")),
				decode(prepare("")), decode(prepare("")),
				decode(prepare("")), decode(prepare("")),
				decode(prepare("")), decode(prepare(""))};
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException exc) {
			// ClassNotFoundException is wrapped as the cause of a NoClassDefFoundError, so callers
			// need not declare a checked exception.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exc);
		}
	}

	static Class cachedCreateResourceRequestClass;

	// Prepares an obfuscated string constant for decoding.
	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x53;
		}
		return chars;
	}

	// Decodes an obfuscated string constant.
	private static String decode(char[] chars) {
		// Each character is XORed with a mask chosen by its position modulo 5, and the result is
		// interned.
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 19;
					break;
				case 1:
					mask = 29;
					break;
				case 2:
					mask = 103;
					break;
				case 3:
					mask = 90;
					break;
				default:
					mask = 83;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
}
