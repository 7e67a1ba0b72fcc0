/*
 * Single-method callback that receives the definition string that was clicked.
 */
package com.elvavia.reader2016.articles.listeners;

public interface OnDefinitionClickedListener {
    void onDefinitionClicked(String definition);
}
