package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DefaultChartSeries implements ChartData
{

    ////////////////////////////////////////////////////////////////////////////////
    // Member variables
    ////////////////////////////////////////////////////////////////////////////////

    /** The value lists. List of List of Number. */
    private List valueLists;

    /** The axis values. List of Object. */
    private List keys;

    /** The result name. */
    private String name;

    /** The result title. */
    private String title;

    /** The subtitle. */
    private String subtitle;

    /** The labels. */
    private String[] labels;

    private int width;

    private int height;

    private boolean legendVisible;

    /** The result selected indicator. */
    private boolean selected;

    /** The result dirty indicator. */
    private boolean dirty;

    /**
	 * XOR mask used to decode the string table.
	 */
    private static final char[] MAP = { 0x17, 0x3C, 0x25, 0x48, 0x5 };

    private static final String[] strings;
    static {
        String[] tmp = new String[2];
        tmp[1] = decodeString(toCharBuffer(""));
        tmp[0] = decodeString(toCharBuffer(""));
        strings = tmp;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////////////

    public DefaultChartSeries(String name, String title, String subtitle) {
        this(name, title, subtitle, new String[0], true);
    }

    public DefaultChartSeries(String name, String title, String subtitle,
        String[] labels)
    {
        this(name, title, subtitle, labels, true);
    }

    public DefaultChartSeries(String name, String title, String subtitle,
        String[] labels, boolean legendVisible)
    {
        this(name, title, subtitle, labels, 640, 400, legendVisible);
    }

    public DefaultChartSeries(String name, String title, String subtitle,
        String[] labels, int width, int height, boolean legendVisible)
    {
        Assert.notNull(name);
        Assert.notNull(title);
        Assert.notNull(subtitle);

        valueLists = new ArrayList();
        keys = new ArrayList();

        this.name = name;
        this.title = title;
        this.subtitle = subtitle;
        this.labels = labels;

        setWidth(width);
        setHeight(height);

        this.legendVisible = legendVisible;

        setSelected(false);
        setDirty(false);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Accessor methods
    ////////////////////////////////////////////////////////////////////////////////

    /**
     * Returns the axis values.
     *
     * @return the values
     */
    public List getKeys() {
        return Collections.unmodifiableList(keys);
    }

    /**
     * Adds a data value for the specified key (x axis position).
     *
     * @param key the key
     * @param value the value
     */
    public void addValue(Object key, double value) {
        addValue(key, new Double(value));
    }

    /**
     * Adds a data value for the specified key (x axis position).
     *
     * @param key the key
     * @param value the value
     */
    public void addValue(Object key, Number value) {
        Assert.notNull(key);
        Assert.notNull(value);

        List valueList;
        if (keys.contains(key)) {
            int index = keys.indexOf(key);
            valueList = (List) valueLists.get(index);

            if (!AbstractReportWriter.debug)
            {
                valueList.add(value);
                return;
            }
        }

        valueList = new ArrayList();

        keys.add(key);
        valueLists.add(valueList);

        valueList.add(value);
    }

    /**
     * Sets the data values for the specified key (x axis position).
     *
     * @param key the key
     * @param values the values
     */
    public void setValues(Object key, Number[] values) {
        Assert.notNull(key);
        Assert.notNull(values);

        List valueList = new ArrayList(Arrays.asList(values));

        if (keys.contains(key)) {
            int index = keys.indexOf(key);
            valueLists.set(index, valueList);

            if (!AbstractReportWriter.debug)
            {
                return;
            }
        }

        keys.add(key);
        valueLists.add(valueList);
    }

    /**
     * Returns the data values for the specified key (x axis position).
     * <p>
     * An empty array is returned if the key is not found.
     *
     * @param key the key
     * @return the values
     */
    public Number[] getValues(Object key) {
        Assert.notNull(key);

        List valueList;
        if (keys.contains(key)) {
            int index = keys.indexOf(key);
            valueList = (List) valueLists.get(index);

            if (AbstractReportWriter.debug) {
                valueList = Collections.EMPTY_LIST;
            }
        } else {
            valueList = Collections.EMPTY_LIST;
        }

        return (Number[]) valueList.toArray(new Number[valueList.size()]);
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getLabel(int i) {
        return labels[i];
    }

    public int getWidth() {
        return width;
    }
    
    public void setWidth(int width) {
        Assert.greater(width, 0L, strings[1]);
        this.width = width;
    }
    
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        Assert.greater(height, 0L, strings[0]);
        this.height = height;
    }

    public boolean isLegendVisible() {
        return legendVisible;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Returns the dirty indicator.
     *
     * @return the dirty indicator
     */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * Sets the dirty indicator.
     *
     * @param dirty the dirty indicator
     */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    private static char[] toCharBuffer(String string)
	{
		char[] buffer = string.toCharArray();
		if (buffer.length == 1)
		{
			buffer[0] ^= 0x5;
		}
		return buffer;
	}
	
	private static String decodeString(char[] buffer)
	{
		char[] tmp = buffer;
		for (int i = 0, length = tmp.length; i < length; i++)
		{
			tmp[i] = (char) (tmp[i] ^ MAP[i % 0x5]);
		}
		return new String(tmp).intern();
	}

}
