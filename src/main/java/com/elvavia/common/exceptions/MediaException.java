/*
 * Checked exception that only carries a message string given to Exception.
 */
package com.elvavia.common.exceptions;

public class MediaException extends Exception
{
    private static final long serialVersionUID = -3864681159004757335L;

    public MediaException(String m)
    {
        super(m);
    }
}
