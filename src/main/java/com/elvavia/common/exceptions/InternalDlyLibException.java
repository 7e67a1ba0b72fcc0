package com.elvavia.common.exceptions;

/**
 * Exception class for Errors that occurs inside dly lib
 */
public class InternalDlyLibException extends Exception
{

    public InternalDlyLibException(String m)
    {
        super(m);
    }
    
    /**
     * Keeps the cause attached, together with its message and stack trace.
     */
    public InternalDlyLibException(Exception e)
    {
        super(e);
    }

    private static final long serialVersionUID = 2265148124722157976L;

}
