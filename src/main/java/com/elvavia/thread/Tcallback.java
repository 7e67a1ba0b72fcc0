/*
 * Callbacks keyed by document and position ids, with optional extra arguments.
 */
package com.elvavia.thread;

public interface Tcallback {

    public void doExecute(int documentId, int positionId);
    public void doExecuteWithParam(int documentId, int positionId, Object... args);
    
}
