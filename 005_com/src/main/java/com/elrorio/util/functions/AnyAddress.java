package com.elrorio.util.functions;

import java.util.LinkedList;

/**
 * A list that receives every item handed to it.
 */
public class AnyAddress<T> extends LinkedList<T> implements Receiver<T> {

    @Override
    public void receive(T item) {
        // Items are kept in the order received, duplicates and nulls included.
        add(item);
    }
}
