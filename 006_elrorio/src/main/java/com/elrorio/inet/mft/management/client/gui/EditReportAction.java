/*
 * Table action that opens the selected audit report for viewing. It maps the selected view row
 * through the table's TableSorter to a model row and looks up the report. Only a report at 100
 * percent completeness is shown; anything else gets a warning instead. Viewing runs a
 * ReportDisplayTask to completion and shows its HTML dialog. After the dialog closes, the
 * generated files in the report folder are deleted and their cached images are flushed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.TableSorter;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JTable;

final class EditReportAction extends ContextAction
{

  private static final String name;
  private static final String description;
  private static final String reportTitle;
  private static final String warningTitle;
  protected static final String warningMessage;
  protected static final String viewKey;
  private final JTable table;
  /**
   * Indexed by model row, not by the sorted view row.
   */
  private final ReportTableModel reports;
  static
  {
    name = decode(toChars(""));
    viewKey = decode(toChars(""));
    warningTitle = decode(toChars(""));
    reportTitle = decode(toChars(""));
    warningMessage = decode(toChars(""));
    description = decode(toChars(""));
  }
  
  public EditReportAction(EventContext context, JTable table, ReportTableModel reports)
  {
    super(context, name, description);
    Assert.notNull(table);
    this.table = table;
    Assert.notNull(reports);
    this.reports = reports;
  }

  public void actionPerformed(ActionEvent e)
  {
    int viewRow = table.getSelectedRow();
    // -1 means nothing is selected, so the action does nothing.
    if (viewRow == -1) {
      return;
    }
    // The table's model must be a TableSorter, or the cast fails. Mapping through it keeps the
    // report right after sorting; for example, view row 0 may be model row 3.
    TableSorter sorter = (TableSorter)table.getModel();
    int modelRow = sorter.modelIndex(viewRow);
    Report report = reports.getReport(modelRow);
    // A report at 99 percent, for example, gets the warning instead of the viewer.
    if (report.getCompletenessPercents() != 100) {
      showIncompleteWarning();
    } else {
      ReportDisplayTask task = null;
      try {
        // Blocks until the task has produced the view and its files.
        task = (new ReportDisplayTask(context, report)).waitForCompletion();
        HtmlPageDialog dialog = task.getReportView();
        dialog.setVisible(true);
        // The report folder is cleaned and the images are flushed only after the dialog has been
        // shown and disposed, so the viewer never loses its files while open.
        dialog.dispose();
        deleteContents(task.getReportFolder());
        flushImages(task.getReportFiles());
      } catch (Throwable error) {
        // Any failure, including an Error, is reported through an ErrorEvent rather than thrown
        // out of the Swing handler.
        new ErrorEvent(context, error, true).fire();
      }
    }
  }

  private void showIncompleteWarning()
  {
    new Notification(context, warningMessage, warningTitle).show();
  }

  private void deleteContents(File folder)
  {
    // Deletes each child of the folder, passing true to FileTools.delete, but keeps the folder
    // itself.
    File children[] = folder.listFiles();
    for (int i = 0; i < children.length; i++)
    {
      FileTools.delete(children[i], true);
    }

  }

  private void flushImages(File images[])
  {
    // A null file list is skipped.
    if (images == null) {
      return;
    }
    for (int i = 0; i < images.length; i++) {
      try {
        // Flushing the toolkit's cached image for each file means a later view reloads it. A
        // failure on one file is ignored so the rest still get flushed.
        Toolkit.getDefaultToolkit().getImage(images[i].toURL()).flush();
      }
      catch (Exception exception) { }
    }

  }

  private static String decode(char enc[])
  {
    for (int i = 0; i < enc.length; i++)
      enc[i] ^= i % 5 == 0 ? '\002' : i % 5 == 1 ? '$' : i % 5 == 2 ? '`' : i % 5 == 3 ? 'h' : '6';

    return (new String(enc)).intern();
  }

  private static char[] toChars(String s)
  {
    char ret[] = s.toCharArray();
    if (ret.length == 1)
      ret[0] ^= 0x36;
    return ret;
  }
}
