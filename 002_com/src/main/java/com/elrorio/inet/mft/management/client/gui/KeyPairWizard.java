/*
 * A three-step wizard. The first step collects key parameters, the second step's panel feeds a
 * CertificateGenerator, and the third step creates exporters and paths for the output. The getters
 * delegate to these step panels, so callers read all the choices through one object. The title is
 * a resource string formatted with the current step number and the step count.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.gui.certificate.CertificateFactory;
import com.elrorio.inet.mft.management.client.gui.certificate.CertificateGenerator;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.windows.AbstractWizard;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.KeyPairExporter;
import com.elrorio.util.keystore.PublicKeyExporter;

import java.security.PrivateKey;
import java.security.cert.Certificate;

final class KeyPairWizard extends AbstractWizard {

    private final KeyParametersPanel firstStep;
    private final TransferQuotaPanel secondStep;
    private final KeyPairStep thirdStep;

    private static final String titleKey = decode(toXorChars(""));

    public KeyPairWizard(EventContext context) {
        // The title starts empty and is set only after the steps are added, because getTitle needs
        // steps.size().
        super(null, "", context);

        firstStep = new KeyParametersPanel(context);
        addStep(firstStep);

        secondStep = new TransferQuotaPanel(this.context);
        addStep(secondStep);

        thirdStep = new KeyPairStep(this.context);
        addStep(thirdStep);

        // Must run after every addStep call. On the first step currentItem is 0, so the parameters
        // become 1 and 3.
        setTitle(getTitle());
    }

    public String getTitle() {
        // currentItem is zero-based, hence the +1 for display.
        Object[] params = new Object[]{new Integer(currentItem + 1), new Integer(steps.size())};
        return new StringResource(context, titleKey).toString(params);
    }

    public String getKeyAlias() {
        return firstStep.getKeyAlias();
    }

    public String getKeyPassword() {
        return firstStep.getAlgorithm();
    }

    public int getKeySize() {
        return firstStep.getKeySize();
    }

    public CertificateFactory getCertificateStep() {
        // A new generator wrapping the second step is built on each call.
        return new CertificateGenerator(secondStep);
    }

    public String getCertificateFile() {
        return thirdStep.getCertificateFile();
    }

    public KeyPairExporter createKeyPairExporter(Certificate[] as509certificate) {
        return thirdStep.createKeyPairExporter(as509certificate);
    }

    public String getCertificatePath() {
        return thirdStep.getCertificatePath();
    }

    public CertificateExporter getCertificateExporter() {
        return thirdStep.getCertificateExporter();
    }

    public String getPublicKeyPath() {
        return thirdStep.getPublicKeyPath();
    }

    public PublicKeyExporter createPublicKeyExporter(PrivateKey privateKey) {
        // The alias is taken from the first step and passed along with the private key.
        return thirdStep.createPublicKeyExporter(getKeyAlias(), privateKey);
    }

    /**
     * Pre-XORs only a one-char input. Longer inputs are untouched.
     */
    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x56;
        }
        
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by position mod 5; slots 0 and 2 share the same
     * key. The result is interned.
     */
    private static String decode(char[] data) {
        int size = data.length;
        for (int pos = 0; pos < size; pos++) {
            int xorKey;
            switch (pos % 5) {
                case 0:
                    xorKey = 0xd;
                    break;
                case 1:
                    xorKey = 0x76;
                    break;
                case 2:
                    xorKey = 0xd;
                    break;
                case 3:
                    xorKey = 0x20;
                    break;
                default:
                    xorKey = 0x56;
                    break;
            }
            data[pos] ^= xorKey;
        }

        return new String(data).intern();
    }
}
