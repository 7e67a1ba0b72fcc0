/*
 * Named constants for the int results of a document-opening call: 0 means success and each failure
 * has its own negative code from -1 to -17. getVal returns the int; no lookup from an int back to
 * a constant is defined here.
 */
package com.elvavia.adeliverycore;

/**
 * Class in order to opening the result.
 */
public enum OpeningResult
{
    DOCOPEN_NULLFILE(-1),
    DOCOPEN_NOFILE(-2),
    DOCOPEN_ENCRYPTED(-3),
    DOCOPEN_READ(-4),
    DOCOPEN_CRITICAL(-5),
    DOCOPEN_USB_NOTONUSB(-6),
    DOCOPEN_USB_NOTONORIGINAL(-7),
    DOCOPEN_USB_ONWRONGKEY(-8),
    DOCOPEN_OUT_OF_DATE(-9),
    DOCOPEN_INVALID(-10),
    DOCOPEN_WRONGVERSION(-11),
    DOCOPEN_CORRUPTED(-12),
    DOCOPEN_NOKNEAUTH(-13),
    DOCOPEN_MUSTUNLOCK(-14),
    DOCOPEN_NOTOPENED(-15),
    DOCOPEN_CHECKSCRAMBLERSFAILED(-16),
    DOCOPEN_TOOMUCHSIGNATURES(-17),
    DOCOPEN_OK(0);

    private final int val;

    OpeningResult(int val)
    {
        this.val = val;
    }

    public int getVal()
    {
        return val;
    }

}
