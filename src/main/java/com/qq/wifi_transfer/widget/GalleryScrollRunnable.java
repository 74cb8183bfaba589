package com.qq.wifi_transfer.widget;

/**
 * A delegate helper class which provides a non-inner class for Gallery.
 */
final class GalleryScrollRunnable implements Runnable {
	final TencentGallery gallery;

	GalleryScrollRunnable(TencentGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public final void run() {
		// Each run resets the gallery pages once.
		gallery.resetPages();
	}
}
