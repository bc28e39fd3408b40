package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopErrors;

public class TopErrorsReport extends AbstractReportWriter {

  /**
   * Computed once during class initialization by running prepare and then decode, before any
   * instance exists.
   */
  private static final String className = decode(prepare(""));
  private static final String secondColumnName = decode(prepare(""));
  private static final String firstColumnName = decode(prepare(""));
  private static final int TOP_LIST_SIZE = 50;
  private static final int CHART_SIZE = 5;

  static Class cachedClass;

  public TopErrorsReport(ArchiveWorkflow workflow, ChartWriter writer) {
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

    // The cast comes after checkMetrics, and a metrics object of another type that reaches it
    // throws ClassCastException.
    TopErrors topErrors = (TopErrors) metrics;

    String[] errors = topErrors.getErrors();
    int size =  errors.length < TOP_LIST_SIZE ? errors.length : TOP_LIST_SIZE;

    Object[][] values = new Object[size][];
    for (int i = 0; i < size; i++) {
      String error = errors[i];
      long count = topErrors.getErrorCount(error);
      values[i] = new Object[]{error, new Long(count)};
    }

    String[] columns = new String[]{firstColumnName, secondColumnName};
    String name = formatName(metrics, size);
    return new TableData(values, columns, name);
  }

  protected ChartData createChartData(Metrics metrics) {
    checkMetrics(metrics);

    TopErrors topErrors = (TopErrors) metrics;

    String[] errors = topErrors.getErrors();
    // With 8 errors the chart shows the first 5, and with 2 it shows both.
    int size =  errors.length < CHART_SIZE ? errors.length : CHART_SIZE;

    String name = formatName(metrics, size);

    // The table columns and the series labels use the same two names, so the two views stay
    // consistent.
    ChartData series = new DefaultChartSeries(name, firstColumnName, secondColumnName);
    for (int i = 0; i < size; i++) {
      String error = errors[i];
      long count = topErrors.getErrorCount(error);
      series.addValue(error, new Long(count));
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
      chars[0] ^= 0x3d;
    }
    return chars;
  }

  // Reverses the XOR masking applied to the string constants.
  private static String decode(char[] chars) {
    // Each character is XORed in place with a key picked by its index modulo 5, and the result is
    // interned before it is returned.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 110;
          break;
        case 1:
          key = 37;
          break;
        case 2:
          key = 23;
          break;
        case 3:
          key = 93;
          break;
        default:
          key = 61;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
