/*
 * Collects the settings for a new key pair over three wizard pages: alias, algorithm and size
 * first, then the data for a self-signed certificate, then the export files. The getters read the
 * step panels directly, so they return whatever the pages hold when called. The export methods
 * pass the alias, chain or private key to the export page, which builds the exporter.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.gui.keystore.CertificateFactory2;
import com.elrorio.inet.mft.management.client.gui.keystore.SelfSignedCertificateFactory;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.windows.AbstractWizard;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.KeyPairExporter;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.resources.StringResource;

import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * The new-key-pair wizard of the key store panel (KeyPairExportAction): the key's alias, algorithm and size,
 * the self-signed certificate's names, then the files the key pair, certificate and public key go to.
 */
final class ExportPromptDialog extends AbstractWizard {

    private final KeyParametersPanel keyStep;
    private final RetentionSettingsPanel certificateStep;
    private final KeyExportPanel exportStep;

    /** resource key of the title pattern (step n of m; hidden, left blank) */
    private static final String titleKey = "";

    public ExportPromptDialog(EventContext context) {
        super(null, "", context);
        // Steps are added in the order the wizard shows them: key, certificate, export.
        keyStep = new KeyParametersPanel(this.context);
        addStep(keyStep);
        certificateStep = new RetentionSettingsPanel(this.context);
        addStep(certificateStep);
        exportStep = new KeyExportPanel(this.context);
        addStep(exportStep);
        // The title is set only after all three steps are added, so the step count it shows is 3.
        setTitle(getTitle());
    }

    public String getTitle() {
        // currentItem counts from zero, hence the + 1: on the second of three pages the pattern
        // gets 2 and 3.
        return new StringResource(context, titleKey).toString(new Object[] {new Integer(currentItem + 1), new Integer(steps.size())});
    }

    public String getAlias() {
        return keyStep.getKeyName();
    }

    public String getAlgorithm() {
        return keyStep.getKeyType();
    }

    public int getKeySize() {
        return keyStep.getKeySize();
    }

    public CertificateFactory2 getCertificateMaker() {
        // Each call makes a new factory built on the certificate page.
        return new SelfSignedCertificateFactory(certificateStep);
    }

    public String getKeyPairPath() {
        return exportStep.getKeyFilePath();
    }

    public KeyPairExporter createKeyPairExporter(Certificate[] chain) {
        return exportStep.createKeyPairExporter(chain);
    }

    public String getCertificatePath() {
        return exportStep.getCertificatePath();
    }

    public CertificateExporter createCertificateExporter() {
        return exportStep.createCertificateExporter();
    }

    public PublicKeyExporter createPublicKeyExporter(PrivateKey privateKey) {
        // The exporter is given the alias entered on the first page together with the private key.
        return exportStep.createPublicKeyExporter(getAlias(), privateKey);
    }
}
