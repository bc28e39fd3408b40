/*
 * Turns a TopErrors metrics object into a table of at most 50 rows and a chart of at most 5
 * series, each pairing an error text with its count. Both builders first call checkMetricsType,
 * walk the errors in the order getErrors returns them, look up each count by that text, and name
 * the result through buildName using the number of rows actually used. The metrics class is loaded
 * by name on first request and then cached; the two column labels and that name are decoded once,
 * when the class is initialised.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopErrors;

public class TopErrorsReport extends ReportGenerator {
   private static final String keyLabel;
   private static final String valueLabel;
   /**
    * Row caps for the two outputs; createTable and createChartData write the same values, 50 and
    * 5, as literals.
    */
   private static final int maxTableRows = 50;
   private static final int maxChartRows = 5;
   /**
    * Filled lazily by getMetricsClass and reused on later calls.
    */
   static Class resultClass;
   private static final String className = decodeStrings(xorChars(""));

   static {
      valueLabel = decodeStrings(xorChars(""));
      keyLabel = decodeStrings(xorChars(""));
   }

   public TopErrorsReport(TableRenderer tableRenderer, ChartFormat chartFormat) {
      super(tableRenderer, chartFormat);
   }

   public Class getMetricsClass() {
      return resultClass == null ? (resultClass = loadClass(className)) : resultClass;
   }

   protected TableModel createTable(Metrics metrics) {
      int flag = ReportGenerator.skipFlag;
      this.checkMetricsType(metrics);
      TopErrors topErrors = (TopErrors)metrics;
      String[] errors = topErrors.getErrors();
      // Example: 120 errors give 50 rows, 3 errors give 3 rows, and no errors give an empty table
      // named with 0.
      int rows = errors.length < 50 ? errors.length : 50;
      Object[][] data = new Object[rows][];
      int i = 0;

      while(i < rows) {
         String error = errors[i];
         // The count is looked up by the error text itself, so each row is [text, count as Long].
         long errorCount = topErrors.getErrorCount(error);
         data[i] = new Object[]{error, new Long(errorCount)};
         ++i;
         if (flag != 0) {
            break;
         }
      }

      String[] colHeaders = new String[]{keyLabel, valueLabel};
      // buildName receives the clipped row count, not the full number of errors.
      String tableName = this.buildName(metrics, rows);
      return new DataTable(data, colHeaders, tableName);
   }

   protected ChartData createChartData(Metrics metrics) {
      int flag = ReportGenerator.skipFlag;
      this.checkMetricsType(metrics);
      TopErrors topErrors = (TopErrors)metrics;
      String[] errors = topErrors.getErrors();
      // Only the first five errors become series, and each one gets a single value.
      int rows = errors.length < 5 ? errors.length : 5;
      String chartName = this.buildName(metrics, rows);
      ChartData chartData = new SeriesChartData(chartName, keyLabel, valueLabel);
      int i = 0;

      while(i < rows) {
         String error = errors[i];
         long errorCount = topErrors.getErrorCount(error);
         // Each new key gets a one-element list; if the same text appeared twice, the second count
         // would be appended to the earlier series.
         chartData.addValue(error, new Long(errorCount));
         ++i;
         if (flag != 0) {
            break;
         }
      }

      return chartData;
   }

   /**
    * A missing class becomes a NoClassDefFoundError with the lookup failure as its cause; any
    * other throwable leaves through rethrow unchanged.
    */
   static Class loadClass(String name) {
      try {
         try {
            return Class.forName(name);
         } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError().initCause(e);
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * A one-character input is XORed with 3 before decodeStrings applies its per-position mask.
    */
   private static char[] xorChars(String s) {
      char[] chars = s.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 3);
      }

      return chars;
   }

   // Decodes an XOR-masked string constant with a five-value key cycle.
   private static String decodeStrings(char[] chars) {
      // Rewrites the passed array in place and interns the result, so each constant is one shared
      // String.
      char[] strAsChars = chars;
      int origLen = chars.length;
      int i = 0;

      for(int len = origLen; len > i; ++i) {
         char[] origStr = strAsChars;
         char orig = strAsChars[i];
         switch(i % 5) {
         case 0:
            origStr[i] = (char)(orig ^ 124);
            break;
         case 1:
            origStr[i] = (char)(orig ^ 67);
            break;
         case 2:
            origStr[i] = (char)(orig ^ 3);
            break;
         case 3:
            origStr[i] = (char)(orig ^ 116);
            break;
         default:
            origStr[i] = (char)(orig ^ 3);
         }
      }

      return (new String(strAsChars)).intern();
   }

   /**
    * The unchecked cast to the inferred type parameter lets any throwable escape without being
    * declared; the return type exists only so callers can write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
