/*
 * Receives an import's start with its source folder, its completion, or its failure.
 */
package com.elvavia.listeners;

public interface ImportProgressListener {
	void onImportFinished();
	void onImportStarted(String srcFolder);
	void onImportFailed(Exception ex);
}
