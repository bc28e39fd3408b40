/*
 * Collects settings for a PGP key pair from standard input, generates the pair through
 * PgpKeyGenerator, then reloads both keys from the written ring files and prints their details.
 * main works in a fixed order: key size, user id parts, passphrase with confirmation, public and
 * secret ring paths, generation, loading and printing. The prompt texts come from the prompts
 * table, built once when the class loads by the XOR transform at the end of the file.
 * resolveKeyFile and resolveCertFile turn a directory path into a file inside it before the keys
 * are loaded.
 */
package com.elrorio;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Date;

public class ConsoleSetup {

    /**
     * Entries are picked by position in main and in the resolve helpers, so reordering them
     * changes which text appears at each step.
     */
    private static final String[] prompts = {decryptString(prepareKey("")), decryptString(prepareKey("")), decryptString(prepareKey(""))
    , decryptString(prepareKey("")), decryptString(prepareKey(""))
    , decryptString(prepareKey(""))
    , decryptString(prepareKey(""))
    , decryptString(prepareKey("")), decryptString(prepareKey("")), decryptString(prepareKey("")), decryptString(prepareKey(""))
    , decryptString(prepareKey("")), decryptString(prepareKey("")), decryptString(prepareKey("")), decryptString(prepareKey(""))};

    public static void main(String[] args) throws Exception {
        // A local copy of the shared ControlFlags.counter. It is written back only after a
        // successful run while Event.active is set.
        int counter = ControlFlags.counter;
        int size = 1024;
        StringBuffer uid = new StringBuffer();
        String comment = null;
        Exception origException = null;
        String prompt = null;
        String input = null;
        String name = null;
        Date expiration = new Date();
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));

        // Repeats only while parsing fails. A blank answer keeps size at 1024, and a non-numeric
        // answer sets origException so the prompt is shown again.
        do {
            origException = null;
            prompt = prompts[1];
            System.out.print(prompt);
            input = reader.readLine();
            try {
                if (input.length() != 0) {
                    size = Integer.parseInt(input);
                }
            } catch (Exception e) {
                origException = e;
            }
        } while (origException != null);

        prompt = prompts[9];
        System.out.print(prompt);
        // Asks again until StringTools.isValidString accepts the name.
        do {
            prompt = prompts[10];
            System.out.print(prompt);
            name = reader.readLine();
        } while (!StringTools.isValidString(name));

        prompt = prompts[12];
        System.out.print(prompt);
        comment= reader.readLine();

        prompt = prompts[8];
        System.out.print(prompt);
        input = reader.readLine();

        // uid starts with the name, then adds the answer to prompts[8] and the comment, each with
        // a leading space only if accepted. For example, a name and a comment with a rejected
        // middle answer give the name, one space, then the comment.
        uid.append(name);
        if (StringTools.isValidString(input)) {
            uid.append(" ");
            uid.append(input);
        }
        if (StringTools.isValidString(comment)) {
            uid.append(" ");
            uid.append(comment);
        }

        prompt = prompts[11];
        System.out.print(prompt);

        String passphrase = null;
        String passphraseCheck = null;

        // On a failed step, continue in a do-while jumps straight to the condition, where
        // passphrase is null, so the whole passphrase step starts over. The success path ends with
        // return, so the loop never ends because its condition became false.
        do {
            passphrase = passphraseCheck = null;
            prompt = prompts[2];
            System.out.print(prompt);
            passphrase = reader.readLine();

            if (!StringTools.isValidString(passphrase)) {
                passphrase = null;
                continue;
            }

            /* do three attempts to correct password */
            int count =0;
            // Allows up to three confirmation answers and stops at the first match. If all three
            // miss, passphraseCheck stays null.
            do {
                count++;

                prompt = prompts[7];
                System.out.print(prompt);
                passphraseCheck = reader.readLine();
                if (!StringTools.isValidString(passphraseCheck) || !passphrase.equals(passphraseCheck)) {
                    passphraseCheck = null;
                }
            } while ((count !=3 ) && (passphraseCheck == null));

            // equals(null) is false, so three failed confirmations restart the outer loop here.
            if (!passphrase.equals(passphraseCheck)) {
                passphrase = passphraseCheck = null;
                continue;
            }

            /* passphrases equal so entered correctly */
            String publicKeyRing = null;
            do {
                prompt = prompts[3];
                System.out.print(prompt);
                publicKeyRing = reader.readLine();
            } while (!StringTools.isValidString(publicKeyRing));

            /* secring */
            String secretKeyRing = null;
            do {
                prompt = prompts[5];
                System.out.print(prompt);
                secretKeyRing = reader.readLine();
            } while (!StringTools.isValidString(secretKeyRing));

            // The ring paths go to the generator exactly as typed and are resolved only
            // afterwards. Loading therefore uses a file inside the directory when a directory was
            // given, and both keys are looked up by the same uid string.
            PgpKeyGenerator.generateKeyPair(secretKeyRing, publicKeyRing, uid.toString(), passphrase, true, size, expiration);
            String secring = resolveKeyFile(secretKeyRing);
            String pubring = resolveCertFile(publicKeyRing);
            PublicKeyHolder pubKey = PgpUtil.loadPublicKey(new File(pubring), uid.toString());
            PrivateKeyHolder privKey = PgpUtil.loadSecretKey(new File(secring), uid.toString(), passphrase.toCharArray());

            // Prints prompts[4], the private key info, prompts[6], then only the first entry of
            // the public key's entries.
            System.out.print(new StringBuffer().append(prompts[4]).append(privKey.getInfo()).append(prompts[6]).append(pubKey.getEntries().next()));

            // Bumps the shared counter only when Event.active is set at the end of a successful
            // run.
            if (Event.active) {
                counter++;
                ControlFlags.counter = counter;
            }
            return;
        } while (passphrase == null);
    }

    /**
     * A directory becomes its absolute path, the platform separator and the file name in
     * prompts[13]. Any other path, including one that does not exist, is returned unchanged.
     */
    private static String resolveKeyFile(String file) {
        File keyFile = new File(file);
        if (keyFile.isDirectory()) {
            file = new StringBuffer().append(keyFile.getAbsolutePath()).append(File.separator).append(prompts[13]).toString();
        }
        return file;
    }

    /**
     * Works like resolveKeyFile, but the file name appended inside a directory is prompts[0].
     */
    private static String resolveCertFile(String file) {
        File certFile = new File(file);
        if (certFile.isDirectory()) {
            file = new StringBuffer().append(certFile.getAbsolutePath()).append(File.separator).append(prompts[0]).toString();
        }
        return file;
    }


    /**
     * Changes only a one-character string, XORing its char with 0x1a. Other lengths pass through
     * unchanged.
     */
    private static char[] prepareKey(String str) {
        char[] initKey = str.toCharArray();
        if (initKey.length == 1) {
            initKey[0] ^= 0x1a;
        }
        return initKey;
    }

    /**
     * XORs in place, with the constant picked by i%5; for example, i=3 gives 0x55. The result is
     * interned.
     */
    private static String decryptString(char[] key) {
        char[] ciphertext = key;
        for (int i = 0, len = ciphertext.length; i < len;i ++) {
            ciphertext[i] ^= (i%5==0) ? 0x74: (i%5==1) ? 0x06: (i%5==2) ? 0x36: (i%5==3) ? 0x55: 0x1a;
        }
        return new String(ciphertext).intern();
    }
}
