/*
 * Stand-in for com.github.barteksc:android-pdf-viewer (its pdfium native code cannot load on the
 * JVM used here): the listener told when a document cannot be opened.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener
{
	void onError(Throwable t);
}
