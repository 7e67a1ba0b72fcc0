/*
 * Holds four values set once in the constructor and read back only through getters, with no
 * setters. IMDevice reads them: reloadDeviceId throws an Error unless the coherence flag is true,
 * and returns without loading a device id while getIMMAPP_WITH_BDD is false. The signature methods
 * return the special key as is unless it equals the key-to-be-computed.
 */
package com.elvavia.common.deviceutility;

/**
 * Data class for encapsulation of parameter which must be in the application
 */
public class InfoForSignature
{
    private boolean m_isIMMAPP_WITH_BDD_and_DRM_SPECIAL_KEY_coherent, m_immApp_with_DBB;
    private String m_drm_special_key, m_drm_key_to_be_computed;

    public InfoForSignature(boolean IsIMMAPP_WITH_BDD_and_DRM_SPECIAL_KEY_coherent, boolean IMMAPP_WITH_BDD,
            String DRM_SPECIAL_KEY, String DRM_KEY_TO_BE_COMPUTED)
    {
        m_isIMMAPP_WITH_BDD_and_DRM_SPECIAL_KEY_coherent = IsIMMAPP_WITH_BDD_and_DRM_SPECIAL_KEY_coherent;
        m_immApp_with_DBB = IMMAPP_WITH_BDD;
        m_drm_special_key = DRM_SPECIAL_KEY;
        m_drm_key_to_be_computed = DRM_KEY_TO_BE_COMPUTED;
    }

    public boolean getIsIMMAPP_WITH_BDD_and_DRM_SPECIAL_KEY_coherent()
    {
        return m_isIMMAPP_WITH_BDD_and_DRM_SPECIAL_KEY_coherent;
    }

    public boolean getIMMAPP_WITH_BDD()
    {
        return m_immApp_with_DBB;
    }

    /**
     * Calling equals on this value means a null special key throws NullPointerException in both
     * IMDevice signature methods.
     */
    public String getDRM_SPECIAL_KEY()
    {
        return m_drm_special_key;
    }

    public String getDRM_KEY_TO_BE_COMPUTED()
    {
        return m_drm_key_to_be_computed;
    }

}
