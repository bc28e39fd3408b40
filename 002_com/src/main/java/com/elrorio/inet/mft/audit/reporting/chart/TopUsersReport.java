package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopUsers;

public class TopUsersReport extends AbstractReportWriter {

  private static final String className = decode(prepare(""));
  private static final String firstColumnName = decode(prepare(""));
  private static final String secondColumnName = decode(prepare(""));
  private static final int TOP_LIST_SIZE = 50;
  private static final int CHART_SIZE = 5;

  static Class cachedClass;

  public TopUsersReport(ArchiveWorkflow workflow, ChartWriter writer) {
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

    TopUsers topUsers = (TopUsers) metrics;

    String[] usernames = topUsers.getUsernames();
    int size = usernames.length < TOP_LIST_SIZE ? usernames.length : TOP_LIST_SIZE;

    Object[][] values = new Object[size][];
    for (int i = 0; i < size; i++) {
      String username = usernames[i];
      long count = topUsers.getSessionCount(username);
      values[i] = new Object[]{username, new Long(count)};
    }

    String[] columns = new String[]{firstColumnName, secondColumnName};
    String name = formatName(metrics, size);
    return new TableData(values, columns, name);
  }

  protected ChartData createChartData(Metrics metrics) {
    checkMetrics(metrics);

    TopUsers topUsers = (TopUsers) metrics;

    String[] usernames = topUsers.getUsernames();
    int size =  usernames.length < CHART_SIZE ? usernames.length : CHART_SIZE;

    String name = formatName(metrics, size);


    ChartData series = new DefaultChartSeries(name, firstColumnName, secondColumnName);
    for (int i = 0; i < size; i++) {
      String username = usernames[i];
      long count = topUsers.getSessionCount(username);
      series.addValue(username, new Long(count));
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
      chars[0] ^= 0x32;
    }
    return chars;
  }

  // Reverses the XOR masking applied to the string constants.
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 6;
          break;
        case 1:
          key = 37;
          break;
        case 2:
          key = 67;
          break;
        case 3:
          key = 100;
          break;
        default:
          key = 50;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
