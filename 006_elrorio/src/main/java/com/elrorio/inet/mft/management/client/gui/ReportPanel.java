/*
 * Form page that gathers a report's name, description, optional user and a start and end day, and
 * turns them into a Report. isCorrect requires a name and a start not after the end; on failure it
 * shows a notification and puts the focus on the offending field. createReport does no checks of
 * its own: it trims the name and user, stores null for a blank user and stamps the report with the
 * current time.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.resources.StringResource;

import java.util.Calendar;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import net.miginfocom.swing.MigLayout;

/**
 * The form of a new report (ViewAction's dialog): its name, description, the user it covers
 * (empty for all) and the period; the server computes the metrics.
 */
final class ReportPanel extends WizardStepPanel implements Verifiable {

    private final JTextField nameField = new JTextField(20);
    private final JTextField descriptionField = new JTextField(20);
    private final JTextField userField = new JTextField(20);
    /**
     * Each spinner gets its own model from createDateSpinner, so start and end change
     * independently.
     */
    private final JSpinner startSpinner = createDateSpinner();
    private final JSpinner endSpinner = createDateSpinner();

    /** resource keys: title, description, name, description, user, start, end, error title,
     * name missing, period wrong (hidden, left blank) */
    private static final String[] keys = {"", "", "", "", "", "", "", "", "", ""};

    public ReportPanel(EventContext context) {
        // Two columns: the labels, then the fields, which grow to fill the width.
        super(context, new JPanel(new MigLayout("", "[][grow,fill]", "")));
        formPanel.setHeader(new StringResource(this.context, keys[0]).toString(),
                new StringResource(this.context, keys[1]).toString());
        // Rows are added in display order. addRow ends each with wrap, so every label and field
        // pair takes one line.
        addRow(new MarkedLabel(), keys[2], nameField);
        addRow(new JLabel(), keys[3], descriptionField);
        addRow(new JLabel(), keys[4], userField);
        addRow(new JLabel(), keys[5], startSpinner);
        addRow(new JLabel(), keys[6], endSpinner);
    }

    public Report createReport() {
        Report report = new Report();
        report.setName(nameField.getText().trim());
        report.setDescription(descriptionField.getText());
        // Input that is blank or only whitespace gives null rather than an empty name.
        report.setUsername(userField.getText().trim().length() == 0 ? null : userField.getText().trim());
        report.setDate(new Date());
        // The editor shows only the day, but the Date values can still carry a time of day.
        // Spinning from the initial value keeps the time at which the spinner was created.
        report.setStartDate((Date) startSpinner.getValue());
        report.setEndDate((Date) endSpinner.getValue());
        return report;
    }

    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(nameField, keys[8]);
            // Only a start after the end fails, so equal values pass. startSpinner is created
            // before endSpinner, so with both left at their initial values the check passes.
            UIAssert.isTrue(!((Date) startSpinner.getValue()).after((Date) endSpinner.getValue()), startSpinner, keys[9]);
            return true;
        } catch (VerificationException e) {
            // The first failed check decides the message and which field gets the focus. The name
            // is checked before the period.
            new Notification(context, keys[7], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    public String toString() {
        return new StringResource(context, keys[0]).toString();
    }

    private void addRow(JLabel label, String key, java.awt.Component field) {
        label.setText(new StringResource(context, key).toString());
        contentPanel.add(label);
        contentPanel.add(field, "wrap");
    }

    private static JSpinner createDateSpinner() {
        JSpinner spinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_YEAR));
        spinner.setEditor(new JSpinner.DateEditor(spinner, "yyyy-MM-dd"));
        return spinner;
    }
}
