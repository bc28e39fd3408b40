/*
 * Saves and loads arrays of domain descriptors as XML in one file. Before writing, each service
 * descriptor whose exact class has a registered converter is replaced by its encoded form. After
 * reading, the same table sends stored objects through decode, so each converter's encode and
 * decode must pair up. The converter table and the PortRange serializer delegate are set up once
 * in the static initialiser, before any instance can save or load.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.net.PortRange;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.crypto.StringCrypter;
import com.elrorio.util.serialization.xml.XMLDeserializer;
import com.elrorio.util.serialization.xml.XMLSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DomainDescriptorStore {

		/**
		 * One crypter for the whole package, created at class load and handed out through
		 * getCrypter.
		 */
		private static final StringCrypter crypter = StringCrypter.createBlowfishCrypter(new byte[]{});
		/**
		 * Maps a descriptor's exact runtime class to its converter; lookups use getClass, so
		 * subclasses find no entry and are stored unconverted.
		 */
		private static final Map converters = new HashMap();

		static Class serviceClassOne;
		static Class serviceClassTwo;
		static Class serviceClassThree;
		static Class serviceClassFour;
		static Class serviceClassFive;
		static Class serviceClassSix;

		static {
				// Six classes are loaded by name and paired with their converters; a missing class
				// throws NoClassDefFoundError, and then the whole class fails to initialise.
				converters.put(serviceClassOne == null ? (serviceClassOne = loadClass(decodeString(toXorChars("")))) : serviceClassOne, new ServiceConverterOne());
				converters.put(serviceClassTwo == null ? (serviceClassTwo = loadClass(decodeString(toXorChars("")))) : serviceClassTwo, new ServiceConverterTwo());
				converters.put(serviceClassThree == null ? (serviceClassThree = loadClass(decodeString(toXorChars("")))) : serviceClassThree, new ServiceConverterThree());
				converters.put(serviceClassFour == null ? (serviceClassFour = loadClass(decodeString(toXorChars("")))) : serviceClassFour, new ServiceConverterFour());
				converters.put(serviceClassFive == null ? (serviceClassFive = loadClass(decodeString(toXorChars("")))) : serviceClassFive, new ServiceConverterFive());
				converters.put(serviceClassSix == null ? (serviceClassSix = loadClass(decodeString(toXorChars("")))) : serviceClassSix, new ServiceConverterSix());

				// Registered once here, before any save can run, so PortRange values inside
				// descriptors have a delegate when serialised.
				XMLSerializer.registerDelegate(new PortRange.Delegate());
		}

		private final File file;

		/**
		 * Public static switch read at the start of each encode or decode pass; when true, only
		 * the first service of the first domain is converted.
		 */
		public static boolean earlyExit;

		public DomainDescriptorStore(File file) {
				// A null file is rejected at construction rather than at the first save or load.
				Assert.notNull(file);
				this.file = file;
		}

		public void save(DomainDescriptor[] descriptors) throws IOException {
				// Encoding runs before the file is opened, so a converter failure leaves the
				// existing file as it was.
				encodeServices(descriptors);
				// Opening the stream truncates the file, so an exception during serialisation can
				// leave it partly written.
				FileOutputStream out = new FileOutputStream(file);
				try {
						XMLSerializer xmlSerializer = new XMLSerializer(out);
						xmlSerializer.serialize(descriptors);
						xmlSerializer.close();
				} finally {
						// Closes the raw stream even when serialize throws; on success it runs
						// after the serializer's own close.
						IOTools.close(out);
				}
		}

		public DomainDescriptor[] load() throws IOException {
				FileInputStream in = new FileInputStream(file);
				try {
						XMLDeserializer deserializer = new XMLDeserializer(in);
						// The root object must be a DomainDescriptor array, or this cast throws
						// ClassCastException.
						DomainDescriptor[] descriptors = (DomainDescriptor[])deserializer.deserialize();
						// Decoding happens before return, so callers receive the converted
						// descriptors.
						decodeServices(descriptors);
						return descriptors;
				}
				finally {
						IOTools.close(in);
				}

		}

		private void encodeServices(DomainDescriptor[] descriptors) {
				boolean earlyExit_ = DomainDescriptorStore.earlyExit;
				for (int i = 0; i < descriptors.length; i++) {
						ServiceDescriptor[] services = descriptors[i].getServiceDescriptors();
						for (int x = 0; x < services.length; x++) {
								ServiceDescriptor descriptor = services[x];
								// Unmatched classes keep their entry; a null entry in the array
								// would throw at getClass.
								DescriptorConverter converter = (DescriptorConverter)converters.get(descriptor.getClass());
								if (converter != null) {
										// The encoded form overwrites the slot in the array
										// returned by getServiceDescriptors.
										services[x] = converter.encode(descriptor);
								}

								if (earlyExit_) break;
						}

						if (earlyExit_) break;
				}
		}

		private void decodeServices(DomainDescriptor[] descriptors) {
				boolean earlyExit_ = DomainDescriptorStore.earlyExit;
				for (int i = 0; i < descriptors.length; i++) {
						ServiceDescriptor[] services = descriptors[i].getServiceDescriptors();
						for (int x = 0; x < services.length; x++) {
								ServiceDescriptor descriptor = services[x];
								// The lookup uses the class of the object as read back, so decode
								// runs only if encode produced an object of a registered class.
								DescriptorConverter converter = (DescriptorConverter)converters.get(descriptor.getClass());
								if (converter != null) {
										services[x] = converter.decode(descriptor);
								}

								if (earlyExit_) break;
						}

						if (earlyExit_) break;
				}
		}
		
	/**
	 * A ClassNotFoundException becomes an unchecked NoClassDefFoundError with the cause attached,
	 * so the static initialiser needs no try block.
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
	static StringCrypter getCrypter() {
			return crypter;
	}


	private static char[] toXorChars(String encoded) {
			char[] chars = encoded.toCharArray();
			// Only single-character inputs are changed here, by XOR with 21; others pass to
			// decodeString as they are.
			if (chars.length == 1) chars[0] ^= 21;
			return chars;
	}

	// Decodes an XOR-obfuscated string with a five-byte repeating key.
	private static String decodeString(char[] chars) {
			char[] decoded = chars;
			for (int i = 0, n = decoded.length; i < n; i++) {
					int key;
					switch(i % 5) {
							case 0:
									key = 100;
									break;
							case 1:
									key = 3;
									break;
							case 2:
									key = 38;
									break;
							case 3:
									key = 19;
									break;
							case 4:
									key = 21;
									break;
							default:
									key = 21;
					}
					decoded[i] = (char) (decoded[i] ^ key);
			}

			// The array was changed in place; the result is interned.
			return new String(decoded).intern();
	}
}
