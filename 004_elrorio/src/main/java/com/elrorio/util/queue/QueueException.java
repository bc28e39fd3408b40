package com.elrorio.util.queue;

/**
 * Thrown by Queue2.offer when the queue cannot take the element.
 */
public class QueueException extends Exception {
}
