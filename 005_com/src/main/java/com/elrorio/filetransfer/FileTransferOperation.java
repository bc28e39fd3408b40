package com.elrorio.filetransfer;

import com.elrorio.util.ArgChecks;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Operation applied to a file transfer.
 */
public interface FileTransferOperation {
	
	/** Performs no operation. */
	public static final FileTransferOperation NULL = new FileTransferOperation() {
		
		@Override
		public FileTransferOperation applyTo(FileTransfer transfer) {
			return this;
		}
	};

	/**
	 * Applies operation to the specified file transfer
	 * 
	 * @param transfer
	 *            file transfer to apply to.
	 * @return the operation
	 * @throws FileTransferException
	 *             if the operation fails.
	 */
	FileTransferOperation applyTo(FileTransfer transfer)
		throws FileTransferException;
	
	// member types ------------------------------------------------------
	
	/**
	 * Implements Callable semantic for file transfer operation
	 *
	 */
	class CallableOperation
		implements
			Callable<CallableOperation> {

		public final FileTransferOperation	operation;

		/** File transfer this operation is applied to */
		public final FileTransfer			transfer;

		// encoded text pieces used by toString()
		private static final String[] TEXT = { decode(""), decode("") };

		public CallableOperation(FileTransferOperation operation,
			FileTransfer transfer) {
			ArgChecks.notNull(operation);
			this.operation = operation;
			ArgChecks.notNull(transfer);
			this.transfer = transfer;
		}

		@Override
		public CallableOperation call() throws Exception {
			operation.applyTo(transfer);

			return this;
		}

		@Override
		public String toString() {
			return TEXT[1] + operation
				+ TEXT[0] + transfer + '}';
		}

		private static String decode(String encoded) {
			char[] chars = encoded.toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int key;
				switch (index % 5) {
					case 0:
						key = 26;
						break;
					case 1:
						key = 7;
						break;
					case 2:
						key = 36;
						break;
					case 3:
						key = 94;
						break;
					default:
						key = 68;
						break;
				}
				chars[index] = (char) (chars[index] ^ key);
			}
			return new String(chars).intern();
		}
	}
	
	/**
	 * Compound operation, which includes several operations
	 */
	class ComponentOperation
		implements
			FileTransferOperation {
		
		private final FileTransferOperation[] operations;
		
		// encoded text piece used by toString()
		private static final String TEXT = decode("");
		
		public ComponentOperation(final FileTransferOperation... operations) {
			ArgChecks.notNull(operations);
			this.operations = operations;
		}
		
		// FileTransferOperation overrides ------------------------------------
		
		@Override
		public FileTransferOperation applyTo(FileTransfer transfer)
			throws FileTransferException {
			for(FileTransferOperation operation : operations) {
				operation.applyTo(transfer);
			}
			
			return this;
		}
		
		// Object overrides ---------------------------------------------------
		
		@Override
		public String toString() {
			return TEXT
				+ Arrays.toString(operations) + '}';
		}
		
		private static String decode(String encoded) {
			char[] chars = encoded.toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int key;
				switch (index % 5) {
					case 0:
						key = 86;
						break;
					case 1:
						key = 64;
						break;
					case 2:
						key = 20;
						break;
					case 3:
						key = 42;
						break;
					default:
						key = 68;
						break;
				}
				chars[index] = (char) (chars[index] ^ key);
			}
			return new String(chars).intern();
		}
	}
}
