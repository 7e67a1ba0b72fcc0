/*
 * Unchecked exception type that carries only a message to RuntimeException.
 */
package com.elvavia.reader2016.exceptions;

public class ReaderExceptions extends RuntimeException {
    public ReaderExceptions(String message) {
        super(message);
    }
}
