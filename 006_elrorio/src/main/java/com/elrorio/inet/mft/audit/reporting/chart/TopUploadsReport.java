/*
 * Turns a TopUploads metrics object into a table of at most 50 rows and a chart of at most 5
 * series, each pairing a filename with its count. Both builders first call checkMetricsType, walk
 * the filenames in the order getFilenames returns them, fetch each count with getFileCount, and
 * give buildName the number of rows actually used. The metrics class is loaded by name on first
 * request and then cached; the column labels and that name are decoded once, when the class is
 * initialised.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopUploads;

public class TopUploadsReport extends ReportGenerator {
   private static final String keyLabel;
   private static final String valueLabel;
   /**
    * Row caps for the two outputs; the builders write the same values, 50 and 5, as literals.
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

   public TopUploadsReport(TableRenderer tableRenderer, ChartFormat chartFormat) {
      super(tableRenderer, chartFormat);
   }

   public Class getMetricsClass() {
      return resultClass == null ? (resultClass = loadClass(className)) : resultClass;
   }

   protected TableModel createTable(Metrics metrics) {
      int flag = ReportGenerator.skipFlag;
      this.checkMetricsType(metrics);
      TopUploads topUploads = (TopUploads)metrics;
      String[] filenames = topUploads.getFilenames();
      // Example: 90 filenames give 50 rows, 1 gives 1, and an empty array gives a table with no
      // rows, named with 0.
      int rows = filenames.length < 50 ? filenames.length : 50;
      Object[][] data = new Object[rows][];
      int i = 0;

      while(i < rows) {
         String filename = filenames[i];
         // The count is fetched by filename, so each row is [filename, count as Long] in the order
         // the metrics supplied.
         long count = topUploads.getFileCount(filename);
         data[i] = new Object[]{filename, new Long(count)};
         ++i;
         if (flag != 0) {
            break;
         }
      }

      String[] colHeaders = new String[]{keyLabel, valueLabel};
      // buildName receives the clipped row count rather than the total number of filenames.
      String tableName = this.buildName(metrics, rows);
      return new DataTable(data, colHeaders, tableName);
   }

   protected ChartData createChartData(Metrics metrics) {
      int flag = ReportGenerator.skipFlag;
      this.checkMetricsType(metrics);
      TopUploads topUploads = (TopUploads)metrics;
      String[] filenames = topUploads.getFilenames();
      // Only the first five filenames become chart series, each holding a single value.
      int rows = filenames.length < 5 ? filenames.length : 5;
      String chartName = this.buildName(metrics, rows);
      ChartData chartData = new SeriesChartData(chartName, keyLabel, valueLabel);
      int i = 0;

      while(i < rows) {
         String filename = filenames[i];
         long count = topUploads.getFileCount(filename);
         // A new key gets a one-element list; a filename that appeared twice would add its second
         // count to the earlier series.
         chartData.addValue(filename, new Long(count));
         ++i;
         if (flag != 0) {
            break;
         }
      }

      return chartData;
   }

   /**
    * A missing class becomes a NoClassDefFoundError carrying the lookup exception as its cause;
    * all throwables are passed on unchanged through rethrow.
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
    * A one-character input is XORed with 6 before decodeStrings applies its per-position mask.
    */
   private static char[] xorChars(String s) {
      char[] chars = s.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 6);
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
         char orig = strAsChars[i];
         switch(i % 5) {
         case 0:
            strAsChars[i] = (char)(orig ^ 118);
            break;
         case 1:
            strAsChars[i] = (char)(orig ^ 60);
            break;
         case 2:
            strAsChars[i] = (char)(orig ^ 97);
            break;
         case 3:
            strAsChars[i] = (char)(orig ^ 83);
            break;
         default:
            strAsChars[i] = (char)(orig ^ 6);
         }
      }

      return (new String(strAsChars)).intern();
   }

   /**
    * The unchecked cast to the inferred type parameter lets any throwable escape undeclared; the
    * return type only lets callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
