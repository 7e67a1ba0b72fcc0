package com.elvavia.reader2016.events;

/**
 * This interface enables the communication for the host application to react
 * depending on secondary floating views
 */
public interface SecondaryEventsListener {

    /**
     * Called with the id of the term whose definition view is opened.
     */
    void onDefinitionOpen(String termId);

    void saveDefinition();

    void onBonusOpen(String s_pageRef,
                     String s_bonusType,
                     String s_bonusLableId,
                     String s_mediaId);


}
