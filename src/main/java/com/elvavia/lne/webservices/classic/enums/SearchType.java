/*
 * Selects whether a search targets press content or the web site.
 */
package com.elvavia.lne.webservices.classic.enums;

public enum SearchType {
    SEARCH_PRESS, SEARCH_WEBSITE
}
