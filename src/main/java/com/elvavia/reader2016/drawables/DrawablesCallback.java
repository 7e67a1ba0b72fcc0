package com.elvavia.reader2016.drawables;

/**
 * Interface a mettre en place pour le retour de l'action sur l'affichage de la Drawable.
 */

public interface DrawablesCallback {
    void action(int pageIndex, int id);
}
