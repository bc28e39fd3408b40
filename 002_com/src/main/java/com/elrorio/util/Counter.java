package com.elrorio.util;

import java.io.Serializable;

/**
 * A simple integer numerical counter.
 */
public final class Counter implements Serializable
{
  private long lowerBound;
  private long upperBound;
  private long value;
  private boolean wrapped;

  private static final String[] messages = {
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars(""))  };

  /**
   * Creates a new counter.
   *
   * @param lowerBound the lower bound of this counter
   * @param upperBound the upper bound of this counter
   * @param wrapped <code>true</code> for wrapping this counter
   */
  public Counter(final long lowerBound, final long upperBound, final boolean wrapped)
  {
    Assert.greaterOrEqual(upperBound, lowerBound, messages[1]);
    this.lowerBound = lowerBound;
    this.upperBound = upperBound;
    reset();
    this.wrapped = wrapped;
  }

  /**
   * Creates a new counter equal to another counter.
   *
   * @param counter the counter to create a copy from
   */
  public Counter(final Counter counter)
  {
    this(counter.lowerBound, counter.upperBound, counter.wrapped);
  }

  /**
   * Retrieves the lower bound of this counter.
   *
   * @return the lower bound of this counter
   */
  public long getLowerBound()
  {
    return lowerBound;
  }

  /**
   * Retrieves the upper bound of this counter.
   *
   * @return the upper bound of this counter
   */
  public long getUpperBound()
  {
    return upperBound;
  }

  /**
   * Returns <code>true</code> if this counter is wrapped.
   *
   * @return whether the counter is wrapped
   */
  public boolean isWrapped()
  {
    return wrapped;
  }

  /**
   * Returns the value of the counter.
   *
   * @return the numerical value of the counter
   */
  public synchronized long getValue()
  {
    return value;
  }

  /**
   * Returns <code>true</code> if the counter can be incremented.
   *
   * @return <code>true</code> if the counter can be incremented right now.
   */
  public synchronized boolean incrementAllowed()
  {
    return wrapped || (value != upperBound);
  }

  /**
   * Returns <code>true</code> if the counter can be decremented.
   *
   * @return <code>true</code> if the counter can be decremented right now.
   */
  public synchronized boolean decrementAllowed()
  {
    return wrapped || (value != lowerBound);
  }

  /**
   * Increments the counter.
   */
  public synchronized void increment()
  {
    Assert.isValidState(incrementAllowed(), messages[2]);
    value++;
    if (wrapped && (value == (upperBound + 1)))
    {
      value = lowerBound;
    }
  }

  /**
   * Decrements the counter.
   */
  public synchronized void decrement()
  {
    Assert.isValidState(decrementAllowed(), messages[0]);
    value--;
    if (wrapped && (value == (lowerBound - 1)))
    {
      value = upperBound;
    }
  }

  /**
   * Resets the counter. After successful completion of this method,
   * the value of the counter will correspond to its minimum possible value.
   */
  public synchronized void reset()
  {
    value = lowerBound;
  }

  /** @inheritDoc */
  public boolean equals(final Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if ((obj == null) || (getClass() != obj.getClass()))
    {
      return false;
    }

    final Counter that = (Counter)obj;
    if (lowerBound != that.lowerBound)
    {
      return false;
    }
    return upperBound == that.upperBound;
  }

  /** @inheritDoc */
  @Override
  public int hashCode()
  {
    return (29 * (int)(lowerBound ^ (lowerBound >>> 32))) + ((int)(upperBound ^ (upperBound >>> 32)));
  }

  /** @inheritDoc */
  public String toString()
  {
    return Long.toString(value);
  }

  private static char[] decodeChars(final String s)
  {
    final char[] chars = s.toCharArray();
    if (chars.length == 1)
    {
      chars[0] ^= 'A';
    }
    return chars;
  }

  private static String decodeString(final char[] chars)
  {
    for (int i = 0, charsLength = chars.length; i < charsLength; i++)
    {
      int mask;
      char c = chars[i];
      switch (i % 5)
      {
        case 0:
          mask = '\\';
          break;
        case 1:
          mask = 'A';
          break;
        case 2:
          mask = 'c';
          break;
        case 3:
          mask = 'J';
          break;
        default:
          mask = 'A';
          break;
      }
      chars[i] = (char)(c ^ mask);
    }

    return new String(chars) .intern();
  }

}
