package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopExternalUploads;

public class TopExternalUploadsReport extends AbstractReportWriter {

  private static final String className = decode(prepare(""));
  private static final String firstColumnName = decode(prepare(""));
  private static final String secondColumnName = decode(prepare(""));
  private static final int TOP_LIST_SIZE = 50;
  private static final int CHART_SIZE = 5;

  static Class cachedClass;

  public TopExternalUploadsReport(ArchiveWorkflow workflow, ChartWriter writer) {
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

    TopExternalUploads topExternalUploads = (TopExternalUploads) metrics;

    String[] filenames = topExternalUploads.getFilenames();
    int size =  filenames.length < TOP_LIST_SIZE ? filenames.length : TOP_LIST_SIZE;

    Object[][] values = new Object[size][];
    for (int i = 0; i < size; i++) {
      String filename = filenames[i];
      long count = topExternalUploads.getFileCount(filename);
      values[i] = new Object[]{filename, new Long(count)};
    }

    String[] columns = new String[]{firstColumnName, secondColumnName};
    String name = formatName(metrics, size);
    return new TableData(values, columns, name);
  }

  protected ChartData createChartData(Metrics metrics) {
    checkMetrics(metrics);

    TopExternalUploads topExternalUploads = (TopExternalUploads) metrics;

    String[] filenames = topExternalUploads.getFilenames();
    int size =  filenames.length < CHART_SIZE ? filenames.length : CHART_SIZE;

    String name = formatName(metrics, size);

    ChartData series = new DefaultChartSeries(name, firstColumnName, secondColumnName);
    for (int i = 0; i < size; i++) {
      String filename = filenames[i];
      long c = topExternalUploads.getFileCount(filename);
      series.addValue(filename, new Long(c));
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
      chars[0] ^= 0x7a;
    }
    return chars;
  }

  // Reverses the XOR masking applied to the string constants.
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 16;
          break;
        case 1:
          key = 16;
          break;
        case 2:
          key = 92;
          break;
        case 3:
          key = 62;
          break;
        default:
          key = 122;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
