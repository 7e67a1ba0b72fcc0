package com.elvavia.common.deviceutility;

/**
 * Interface for device info ( id, signature.. )
 *
 */
public interface IDeviceInfo
{
    /**
     * @return The device signature String
     */
    public String getDeviceSignature();

}
