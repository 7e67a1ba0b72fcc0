package com.pspdfkit.framework;

import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): listeners that may be added or removed while they are being called. */
public class ListenerCollection<T> extends CopyOnWriteArrayList<T> {
}
