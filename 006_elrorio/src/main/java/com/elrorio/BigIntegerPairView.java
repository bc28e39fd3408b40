/*
 * A read-only view of a pair of BigIntegers and a string form of that pair.
 */
package com.elrorio;

import java.math.BigInteger;

public interface BigIntegerPairView {

    public BigInteger getFirst();

    public BigInteger getSecond();

    public String serialize();

}
