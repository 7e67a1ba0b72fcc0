/*
 * Keeps one shared exception in a static field. getInstance creates it on first call,
 * isThereAnExeption reports whether it exists, and reInitialiseInstance drops it so the next
 * getInstance builds a fresh one. Callers set a source string and append info text, which toString
 * reports together.
 */
package com.elvavia.common.exceptions;

public class ElvaviaException extends Exception
{
    private String m_sourceException = null;
    private String m_info = null;
    private StringBuffer m_infoBuffer = null;

    public static String m_seperator = " ***** ";

    private static ElvaviaException static_lib_exception = null;

    private ElvaviaException()
    {
    }

    /**
     * True once getInstance has run since the last reset, even if no source or info was ever set.
     */
    public static boolean isThereAnExeption()
    {
        return static_lib_exception != null;
    }
    
    public static ElvaviaException getInstance()
    {
        if (static_lib_exception == null)
            static_lib_exception = new ElvaviaException();
        
        return static_lib_exception;
    }
    
    public void setSourceException(String source)
    {
        m_sourceException = source;
    }

    public static void reInitialiseInstance()
    {
        static_lib_exception = null;
    }

    private static final long serialVersionUID = -8847670493062743934L;
    
    public String toString()
    {
        // Both parts are required: with only a source, or only added info, the no-exception text
        // is still returned.
        if (m_sourceException == null || m_info == null)
            return "There was no exception. Good news!";
        else
            return "The source exception was : " + m_sourceException + " ********** and the added infomation was " + m_info;
    }

    /**
     * Appends with no separator, so adding "a" then "b" leaves m_info as "ab".
     */
    public void addMoreInfo(String s)
    {
        if (m_infoBuffer == null)
            m_infoBuffer = new StringBuffer("");
        
        m_infoBuffer.append(s);
        
        m_info = m_infoBuffer.toString();
    }
}
