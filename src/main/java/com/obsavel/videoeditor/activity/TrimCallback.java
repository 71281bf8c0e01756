/*
 * Callback a file picker uses to hand back a choice, either as a path and title or as a VedioItem.
 */
package com.obsavel.videoeditor.activity;

public interface TrimCallback {
	public void callback(String path, String title);

	public void fmCallback(VedioItem item);

}
