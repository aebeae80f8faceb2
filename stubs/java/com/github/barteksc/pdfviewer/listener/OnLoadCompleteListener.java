/*
 * Stand-in for com.github.barteksc:android-pdf-viewer (its pdfium native code cannot load on the
 * JVM used here): the listener told when a document has been opened.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener
{
	/** nbPages is the number of pages of the opened document. */
	void loadComplete(int nbPages);
}
