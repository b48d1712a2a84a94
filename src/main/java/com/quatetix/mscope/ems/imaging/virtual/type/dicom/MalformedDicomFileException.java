/*
 * Checked exception for DICOM content that cannot be parsed; the metadata scanner logs it and
 * skips the file.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.dicom;

public class MalformedDicomFileException extends Exception
{
    public MalformedDicomFileException(String message)
    {
        super(message);
    }
    
    public MalformedDicomFileException(String message, Throwable cause)
    {
        super(message, cause);
    }    
}
