/*
 * Hands out long values from a BoundedCounter created with the given bounds: next and previous
 * return the counter's value as it was before stepping it up or down. Equality, hashing and text
 * form all delegate to that counter.
 */
package com.elrorio.util;

import java.io.Serializable;

public class BoundedSequence implements Serializable {
	private BoundedCounter counter;
	
	public BoundedSequence(long smallest, long mx) {
		counter = new BoundedCounter(smallest, mx, true);
	}
	
	/**
	 * Only the bounds are copied; the other sequence's current position is not passed to the new
	 * counter.
	 */
	public BoundedSequence(BoundedSequence value) {
		this(value.getMinimum(), value.getMaximum());
	}		
	
	public long getMinimum() {
		return counter.getMinimum();
	}

	public long getMaximum() {
		return counter.getMaximum();
	}
	
	public synchronized long next() {
		long currentValue = counter.getValue();
		counter.increment();
		return currentValue;
	}
	
	public synchronized long previous() {
		long currentValue = counter.getValue();
		counter.decrement();
		return currentValue;
	}
	
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		BoundedSequence boundedSequence = (BoundedSequence) o;
		return counter.equals(boundedSequence.counter);
	}
	
	public int hashCode() {
		return counter.hashCode();
	}
	
	public String toString() {
		return counter.toString();
	}
}
