/*
 * Unchecked Error subclass whose two constructors pass a message, and optionally a cause, straight
 * to Error.
 */
package com.elvavia.common.errors;

public class BundleError extends Error
{

    public BundleError(String m)
    {
        super(m);
    }

    public BundleError(String m, Throwable e)
    {
        super(m, e);
    }

    private static final long serialVersionUID = 719981394923925484L;

}
