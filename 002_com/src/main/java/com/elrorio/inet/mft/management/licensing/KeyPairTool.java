/*
 * Generates a key pair with the algorithm named by one option and writes it as two files that
 * share the path prefix given by another option. Arguments are parsed first, and a parse failure
 * exits with status 1. The BouncyCastle provider is then registered, and generation and both
 * writes run in one try, so any failure there is printed after strings[0] and the method returns
 * normally.
 */
package com.elrorio.inet.mft.management.licensing;

import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PKCS8KeyPairFile;
import com.elrorio.util.keystore.PublicKeyRecord;
import com.elrorio.util.keystore.SshPublicKeyFile;

import java.io.File;
import java.security.KeyPair;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Key pair generator.
 */
public final class KeyPairTool {
    private static final String[] strings = {
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
	decode(prepare("")),
        decode(prepare("")),
        decode(prepare(""))
    };
    private static final PairOption keyAlgorithmOption =
            new PairOption(decode(prepare("")), decode(prepare("")), true, Integer.MAX_VALUE);
    private static final PairOption outputPrefixOption =
            new PairOption(decode(prepare("")), decode(prepare("")), true, Integer.MAX_VALUE);
    private static final CommandLine commandLine =
            new CommandLine(new Option[]{keyAlgorithmOption, outputPrefixOption});

    /**
     * Generates a key pair and stores two files: private key file
     * and public key file.
     *
     * @param args arguments from command line.
     */
    public static void generateKeys(String[] args) {
        parseArguments(args);
        // Registration must come before getInstance, which names a provider (strings[3]); adding
        // an already installed provider does nothing, so repeated calls do no harm.
        Security.addProvider(new BouncyCastleProvider());
        try {
            java.security.KeyPairGenerator kpg =
                    java.security.KeyPairGenerator.getInstance(
                            commandLine.getOptionValue(keyAlgorithmOption), strings[3]);
            // No initialize call is made, so key size and parameters are the provider's defaults
            // for the algorithm.
            KeyPair keys = kpg.generateKeyPair();
            String prefix = commandLine.getOptionValue(outputPrefixOption);
            // The full key pair goes to prefix + strings[2] first; if the public key write then
            // fails, this file remains.
            new PKCS8KeyPairFile(new File(prefix + strings[2]))
                    .setKeyPair(new KeyPairRecord(keys));
            // Only the public half goes here, written through SshPublicKeyFile to prefix +
            // strings[1].
            new SshPublicKeyFile(new File(prefix + strings[1]))
                    .setPublicKey(
                            new PublicKeyRecord(keys.getPublic()));
        } catch (Throwable e) {
            System.out.println(strings[0] + e.getMessage());
        }
    }


    /**
     * Parses command line arguments; prints usage and exits on failure.
     */
    private static void parseArguments(String[] args) {
        try {
            commandLine.setArguments(args);
        } catch (Throwable e) {
            System.out.println(strings[5] + (KeyPairTool.class) + " " + commandLine);
            System.exit(1);
        }
    }

    /**
     * First step of restoring an obfuscated string constant.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // 0x5e is 94, the same as the default key, so a lone character is XORed with 94 here
            // and then with 64 in decode.
            chars[0] ^= 0x5e;
        }
        return chars;
    }

    /**
     * Restores an obfuscated string constant with a rotating XOR key.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 94;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
