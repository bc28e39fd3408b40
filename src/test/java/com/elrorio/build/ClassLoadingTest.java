package com.elrorio.build;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * Loads every class of the build with its static initializer: none may fail in its
 * hidden-string helper (index out of bounds on a blank string). The licence classes are left as they are.
 */
public class ClassLoadingTest {

    /**
     * The pattern matches anywhere in the dotted name, so nested classes of the licence classes
     * are skipped too.
     */
    private static final String LICENCE = ".*(Licen[cs]e|StartupCheck|UsageCheck|KeyValidator|HostAddressPermissionChecker).*";

    @Test
    public void everyClassLoadsPastItsStringHelpers() throws Exception {
        // Headless, so classes that touch AWT in their static initializers need no display.
        System.setProperty("java.awt.headless", "true");
        Path root = Paths.get("target/classes");
        List<String> failures = new ArrayList<>();
        List<String> names = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            // Turns a path under target/classes into a binary name; for example, a/b/C$D.class
            // becomes a.b.C$D.
            files.filter(p -> p.toString().endsWith(".class"))
                 .forEach(p -> names.add(root.relativize(p).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "")));
        }
        for (String name : names) {
            if (name.matches(LICENCE)) {
                continue;
            }
            try {
                // true runs the static initializer, which is where the string helpers fail.
                Class.forName(name, true, getClass().getClassLoader());
            } catch (ExceptionInInitializerError e) {
                Throwable cause = e.getCause();
                // Only index errors thrown inside this class or its nested classes count. An error
                // raised from another class's initializer is reported for that class.
                if (cause instanceof IndexOutOfBoundsException && thrownIn(name, cause)) {
                    failures.add(name + ": " + cause);
                }
            } catch (Throwable ignored) {
                // other link errors are not this check's concern
            }
        }
        assertTrue("classes failing in a string helper: " + failures, failures.isEmpty());
    }

    private static boolean thrownIn(String name, Throwable cause) {
        for (StackTraceElement frame : cause.getStackTrace()) {
            // Compares outer class names on both sides, so a frame in C$1 counts for C and the
            // other way round.
            if (frame.getClassName().split("\\$")[0].equals(name.split("\\$")[0])) {
                return true;
            }
        }
        return false;
    }
}
