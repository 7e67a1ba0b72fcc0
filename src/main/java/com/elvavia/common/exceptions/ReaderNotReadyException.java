/*
 * Checked exception built from a message string alone, passed on to Exception.
 */
package com.elvavia.common.exceptions;

public class ReaderNotReadyException extends Exception
{
    private static final long serialVersionUID = 8312346888073825378L;

    public ReaderNotReadyException(String m)
    {
        super(m);
    }
}
