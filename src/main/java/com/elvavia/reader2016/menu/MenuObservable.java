/*
 * Observable whose notifyObservers(arg) marks itself changed first, so every call reaches
 * registered observers.
 */
package com.elvavia.reader2016.menu;

import java.util.Observable;

public class MenuObservable extends Observable {

  @Override
  public void notifyObservers(Object arg)
  {
    setChanged();
    super.notifyObservers(arg);
  } // fin notifyObservers()

} // fin classe MenuObservable
