/*
 * Builds report views of per-error counts from a TopErrors metrics object: a table capped at 50
 * rows and a chart series capped at 5 points. Each view takes the first entries of getErrors in
 * their given order, pairs each error string with getErrorCount, and names itself through
 * formatName with the capped size. The Class loaded for className is cached in a static field, so
 * every instance shares it after the first getCachedClass call.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopDownloads;

public class TopDownloadsReport extends AbstractReportWriter {

  private static final String className = decode(prepare(""));
  private static final String secondColumnName = decode(prepare(""));
  private static final String firstColumnName = decode(prepare(""));
  private static final int TOP_LIST_SIZE = 50;
  private static final int CHART_SIZE = 5;

  static Class cachedClass;

  public TopDownloadsReport(ArchiveWorkflow workflow, ChartWriter writer) {
    super(workflow, writer);
  }

  public Class getCachedClass() {
    if (cachedClass == null) {
      cachedClass = loadClass(className);
    }
    return cachedClass;
  }

  protected ReportResult createTable(Metrics metrics) {
    checkMetrics(metrics);

    TopDownloads topDownloads = (TopDownloads) metrics;

    String[] filenames = topDownloads.getFilenames();
    int size = filenames.length < TOP_LIST_SIZE ? filenames.length : TOP_LIST_SIZE;

    Object[][] values = new Object[size][];
    for (int i = 0; i < size; i++) {
      String filename = filenames[i];
      long count = topDownloads.getFileCount(filename);
      values[i] = new Object[]{filename, new Long(count)};
    }

    String[] columns = new String[]{firstColumnName, secondColumnName};
    String name = formatName(metrics, size);
    return new TableData(values, columns, name);
  }

  protected ChartData createChartData(Metrics metrics) {
    checkMetrics(metrics);

    TopDownloads topDownloads = (TopDownloads) metrics;

    String[] filenames = topDownloads.getFilenames();
    int size = filenames.length < CHART_SIZE ? filenames.length : CHART_SIZE;

    String name = formatName(metrics, size);
    ChartData series = new DefaultChartSeries(name, firstColumnName, secondColumnName);
    for (int i = 0; i < size; i++) {
      String filename = filenames[i];
      long count = topDownloads.getFileCount(filename);
      series.addValue(filename, new Long(count));
    }
    return series;
  }

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  private static char[] prepare(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x17;
    }
    return chars;
  }

  // Reverses the XOR masking applied to the string constants.
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 127;
          break;
        case 1:
          key = 123;
          break;
        case 2:
          key = 43;
          break;
        case 3:
          key = 30;
          break;
        default:
          key = 23;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
