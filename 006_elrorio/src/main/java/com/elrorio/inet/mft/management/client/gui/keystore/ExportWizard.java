/*
 * A two-step wizard that shows a KeyPairGenerationPanel followed by a RetentionSettingsPanel. Its
 * getters read values from the first step, and createStep builds a SelfSignedCertificateFactory
 * from the second step.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.inet.mft.management.client.gui.RetentionSettingsPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.windows.AbstractWizard;
import com.elrorio.util.resources.StringResource;

final class ExportWizard extends AbstractWizard {

    private static final String titleFormat = decodeChars(stringToChars(""));
    private final KeyPairGenerationPanel certificateStep;
    private final RetentionSettingsPanel keyFileStep;

    /**
     * The steps are added before setTitle, so getTitle counts both of them. The title given to
     * super is replaced straight away.
     */
    public ExportWizard(EventContext context) {
        super(null, "", context);
        certificateStep = new KeyPairGenerationPanel(this.context);
        addStep(certificateStep);
        keyFileStep = new RetentionSettingsPanel(this.context);
        addStep(keyFileStep);
        setTitle(getTitle());
    }

    /**
     * Fills titleFormat with the 1-based current step and the step count; for example, 1 and 2
     * while the first of the two steps is shown.
     */
    public String getTitle() {
        Object[] params = new Object[2];
        params[0] = new Integer(currentItem + 1);
        params[1] = new Integer(steps.size());
        return new StringResource(context, titleFormat).toString(params);
    }

    public String getKeyAlias() {
        return certificateStep.getAlias();
    }

    /**
     * Returns the getAlgorithm value of the first step.
     */
    public String getPassword() {
        return certificateStep.getAlgorithm();
    }

    /**
     * Returns the getKeySize value of the first step.
     */
    public int getFormatIndex() {
        return certificateStep.getKeySize();
    }

    public CertificateFactory2 createStep() {
        return new SelfSignedCertificateFactory(keyFileStep);
    }

    /**
     * Only a one-character input is changed, by a fixed XOR, before decodeChars applies its own
     * key.
     */
    private static char[] stringToChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4a;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeChars(char chars[]) {
        char ac[] = chars;
        // Indexes 1 and 2 both use 45, so the five-position cycle contains one repeated value; for
        // example, index 6 uses 45, because 6 % 5 = 1.
        for (int idx = 0; ac.length > idx; idx++) {
            int key;
            switch (idx % 5) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 74;
                    break;
            }
            ac[idx] = (char) (ac[idx] ^ key);
        }

        return new String(ac).intern();
    }
}
