/*
 * Lists the bonus kinds and maps the lowercase action keywords of the XML index onto them.
 */
package com.elvavia.reader2016.bonus;

public enum BonusType {
    EMBEDDED_LINK,
    EXTERNAL_LINK,
    AUDIO,
    VIDEO,
    IMAGE,
    SLIDESHOW,
    QUIZZ,
    MISC_FILE;

    /**
     * Matching is exact and case-sensitive, with the literal on the left of equals, so a null
     * argument returns null, as does any unknown keyword; for example "PlayAudio" returns null
     * while "playaudio" returns AUDIO.
     */
    public static BonusType fromXMLIndex(String jacksonIndex){
        if("displayembeddedlink".equals(jacksonIndex)){
            return EMBEDDED_LINK;
        }
        if("openlink".equals(jacksonIndex)){
            return EXTERNAL_LINK;
        }
        if("playaudio".equals(jacksonIndex)){
            return AUDIO;
        }
        if("playvideo".equals(jacksonIndex)){
            return VIDEO;
        }
        if("displayimage".equals(jacksonIndex)){
            return IMAGE;
        }
        if("displayslideshow".equals(jacksonIndex)){
            return SLIDESHOW;
        }
        if("launchquizz".equals(jacksonIndex)){
            return QUIZZ;
        }
        if("launchmiscfile".equals(jacksonIndex)){
            return MISC_FILE;
        }
        return null;
    }
}
