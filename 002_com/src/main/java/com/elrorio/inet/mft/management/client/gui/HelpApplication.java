/*
 * runs a standalone help viewer. The constructor installs the Alloy look and feel, then loads a
 * JavaHelp help set through the class loader of a class named by a decoded string. run shows the
 * help broker, waits for it to close and then exits the JVM. main drives both steps with the
 * static help set path and prints any failure to standard output.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.incors.plaf.alloy.AlloyLookAndFeel;

import java.net.URL;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.UIManager;

public final class HelpApplication {

	public static void main(String[] args) {
		try {
			new HelpApplication(HelpApplication.helpSetPath).run();
		} catch (Exception e) {
			System.out.println(encodedStrings[0] + e);
		}
	}

	public HelpApplication(String helpSetPath) throws Exception {
		// the look and feel is installed before the help broker is built, so the Swing components
		// the broker creates pick it up.
		initUI();
		helpBroker = createHelpBroker(helpSetPath);
	}

	public void run() {
		// read once before polling; an interrupt ends the wait only when this value is non-zero,
		// otherwise polling every 500 ms carries on.
		int aboutToBreakOut = MainFrame.stopOnFirst;
		helpBroker.setDisplayed(true);
		while (helpBroker.isDisplayed()) {
			try {
				Thread.sleep(500L);
			} catch (InterruptedException e) {
				if (aboutToBreakOut != 0) {
					break;
				}
			}
		}
		// the JVM exits with status 0 both when the window was closed and when an interrupt broke
		// the wait.
		System.exit(0);
	}

	private void initUI() throws Exception {
		AlloyLookAndFeel.setProperty(themeKey, themeValue);
		// these decorations only affect frames and dialogs created after these calls.
		JFrame.setDefaultLookAndFeelDecorated(true);
		JDialog.setDefaultLookAndFeelDecorated(true);
		UIManager.setLookAndFeel(lookAndFeelInfo.getClassName());
	}

	private HelpBroker createHelpBroker(String helpSetPath) throws HelpSetException {
		final Class MyClass = helpClass == null ? (helpClass = classForName(encodedStrings[1])) : helpClass;
		// the help set is looked up through this class's loader, so it must be reachable from the
		// same classpath as that class.
		ClassLoader classLoader = MyClass.getClassLoader();
		URL hsURL = HelpSet.findHelpSet(classLoader, helpSetPath);
		HelpSet helpSet = new HelpSet(classLoader, hsURL);
		return helpSet.createHelpBroker();
	}

	static Class classForName(String encodedClassName) {
		try {
			try {
				return Class.forName(encodedClassName);
			} catch (ClassNotFoundException e) {
				NoClassDefFoundError noClassDefFoundError = new NoClassDefFoundError();
				noClassDefFoundError.initCause(e);
				throw noClassDefFoundError;
			}
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	private static char[] xorChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0b01111101;
		}
		return chars;
	}

	// decodes a string literal with a repeating five-character key
	private static String xorToString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= "y\u0014tX}".charAt(i % 5);
		}
		return new String(chars).intern();
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}

	static Class helpClass;
	public static final String helpSetPath;
	private static final String encodedStrings[];
	private static final String themeKey;
	private static final String themeValue;
	private static final UIManager.LookAndFeelInfo lookAndFeelInfo;
	private final HelpBroker helpBroker;

	static {
		helpSetPath = xorToString(xorChars(""));
		encodedStrings = (new String[] {
			xorToString(xorChars("")), xorToString(xorChars(""))
		});
		themeKey = (new String(new char[] {
			
		}));
		themeValue = (new String(new char[] {
			
		}));
		lookAndFeelInfo = (new UIManager.LookAndFeelInfo(xorToString(xorChars("")), xorToString(xorChars(""))));
	}
}
