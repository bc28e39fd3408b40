/*
 * Holds the data and display settings for a chart built from named series, where each key added
 * through addValue or setValues owns one list of Number values kept at the same position in two
 * parallel lists. The constructor chain fills in defaults (an empty legend array, 640 by 400,
 * interactive) and checks the labels and the size. The report classes in this package create one
 * instance per chart and then add one value per key. Width and height must stay positive; the
 * setters enforce this, and the constructor goes through them too.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SeriesChartData implements ChartData {
   /**
    * Parallel to seriesKeys: the list at index n holds the values for the key at index n, so both
    * lists must always be added to and replaced together.
    */
   private List seriesValues;
   private List seriesKeys;
   private String title;
   private String xLabel;
   private String yLabel;
   /**
    * Stored as passed, without a copy. getLegendName indexes it directly, so an index past its
    * length throws ArrayIndexOutOfBoundsException; the three-argument constructor leaves it empty.
    */
   private String[] legendNames;
   private int width;
   private int height;
   private boolean interactive;
   private boolean sorted;
   private boolean stacked;
   /**
    * Messages for the size checks: setHeight passes entry 0 when it rejects a height, and setWidth
    * passes entry 1 when it rejects a width.
    */
   private static final String[] messages = new String[]{decodeString(prepareKey("")), decodeString(prepareKey(""))};

   public SeriesChartData(String title, String xLabel, String yLabel) {
      this(title, xLabel, yLabel, new String[0], true);
   }

   public SeriesChartData(String title, String xLabel, String yLabel, String[] legendNames) {
      this(title, xLabel, yLabel, legendNames, true);
   }

   public SeriesChartData(String title, String xLabel, String yLabel, String[] legendNames, boolean interactive) {
      this(title, xLabel, yLabel, legendNames, 640, 400, interactive);
   }

   /**
    * Title and both axis labels must be non-null, but legendNames is not checked. Width and height
    * go through their setters so the positive-size rule applies here as well; sorted and stacked
    * start as false.
    */
   public SeriesChartData(String title, String xLabel, String yLabel, String[] legendNames, int width, int height, boolean interactive) {
      Assert.notNull(title);
      Assert.notNull(xLabel);
      Assert.notNull(yLabel);
      this.seriesValues = new ArrayList();
      this.seriesKeys = new ArrayList();
      this.title = title;
      this.xLabel = xLabel;
      this.yLabel = yLabel;
      this.legendNames = legendNames;
      this.setWidth(width);
      this.setHeight(height);
      this.interactive = interactive;
      this.setSorted(false);
      this.setStacked(false);
   }

   public List getSeriesKeys() {
      // Read-only view backed by the live key list, so keys added later show through it, in
      // insertion order.
      return Collections.unmodifiableList(this.seriesKeys);
   }

   public void addValue(Object seriesKey, double value) {
      this.addValue(seriesKey, new Double(value));
   }

   /**
    * Appends the value to the key's list; the first value for a new key creates that list and puts
    * the key last. Example: addValue(a,1), addValue(b,2), addValue(a,3) leaves keys [a, b] and
    * values [[1,3],[2]].
    */
   public void addValue(Object seriesKey, Number value) {
      Assert.notNull(seriesKey);
      Assert.notNull(value);
      List values;
      // contains and then indexOf each scan the list by equals, so every call costs time linear in
      // the number of keys.
      if (this.seriesKeys.contains(seriesKey)) {
         int index = this.seriesKeys.indexOf(seriesKey);
         values = (List)this.seriesValues.get(index);
         if (ReportGenerator.skipFlag == 0) {
            values.add(value);
            return;
         }
      }

      values = new ArrayList();
      this.seriesKeys.add(seriesKey);
      this.seriesValues.add(values);
      values.add(value);
   }

   /**
    * Replaces the key's whole list with a new ArrayList copy of the array, so later writes to the
    * caller's array do not reach it; an unknown key is appended as a new series.
    */
   public void setValues(Object seriesKey, Number[] seriesValues) {
      Assert.notNull(seriesKey);
      Assert.notNull(seriesValues);
      ArrayList values = new ArrayList(Arrays.asList(seriesValues));
      if (this.seriesKeys.contains(seriesKey)) {
         int index = this.seriesKeys.indexOf(seriesKey);
         this.seriesValues.set(index, values);
         if (ReportGenerator.skipFlag == 0) {
            return;
         }
      }

      this.seriesKeys.add(seriesKey);
      this.seriesValues.add(values);
   }

   /**
    * Returns a new array on every call; an unknown key gives a zero-length array, not null.
    */
   public Number[] getValues(Object seriesKey) {
      Assert.notNull(seriesKey);
      Object values;
      if (this.seriesKeys.contains(seriesKey)) {
         int index = this.seriesKeys.indexOf(seriesKey);
         values = (List)this.seriesValues.get(index);
         if (ReportGenerator.skipFlag != 0) {
            values = Collections.EMPTY_LIST;
         }
      } else {
         values = Collections.EMPTY_LIST;
      }

      return (Number[])((List)values).toArray(new Number[((List)values).size()]);
   }

   public String getTitle() {
      return this.title;
   }

   public String getXLabel() {
      return this.xLabel;
   }

   public String getYLabel() {
      return this.yLabel;
   }

   public String getLegendName(int index) {
      return this.legendNames[index];
   }

   public int getWidth() {
      return this.width;
   }

   public void setWidth(int width) {
      // Widening to long and requiring a value greater than 0 rejects zero and all negatives.
      Assert.greater((long)width, 0L, messages[1]);
      this.width = width;
   }

   public int getHeight() {
      return this.height;
   }

   public void setHeight(int height) {
      Assert.greater((long)height, 0L, messages[0]);
      this.height = height;
   }

   public boolean isInteractive() {
      return this.interactive;
   }

   public boolean isSorted() {
      return this.sorted;
   }

   public void setSorted(boolean sorted) {
      this.sorted = sorted;
   }

   public boolean isStacked() {
      return this.stacked;
   }

   public void setStacked(boolean stacked) {
      this.stacked = stacked;
   }

   /**
    * Converts the text to a char array for decodeString; a one-character input also has its single
    * char XORed with 52 first.
    */
   private static char[] prepareKey(String algorithm) {
      char[] key = algorithm.toCharArray();
      if (key.length == 1) {
         key[0] = (char)(key[0] ^ 52);
      }

      return key;
   }

   // Decodes an XOR-masked string constant with a five-value key cycle.
   private static String decodeString(char[] enc) {
      // Rewrites the passed array in place and interns the result, so equal constants share one
      // String instance.
      char[] msg = enc;
      int len = enc.length;
      int i = 0;

      for(int keyLen = len; keyLen > i; ++i) {
         char encChar = msg[i];
         switch(i % 5) {
         case 0:
            msg[i] = (char)(encChar ^ 124);
            break;
         case 1:
            msg[i] = (char)(encChar ^ 116);
            break;
         case 2:
            msg[i] = (char)(encChar ^ 26);
            break;
         case 3:
            msg[i] = (char)(encChar ^ 34);
            break;
         default:
            msg[i] = (char)(encChar ^ 52);
         }
      }

      return (new String(msg)).intern();
   }
}
