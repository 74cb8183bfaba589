/*
 * Runnable that hands a local file to the Universal Image Loader singleton, to be shown in the
 * owner's request target with the owner loader's display options.
 */
package com.qq.wifi_transfer.api;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

final class FileDisplayTask implements Runnable {

    final ThumbnailTask owner;
    final File file;

    FileDisplayTask(ThumbnailTask owner, File file) {
        this.owner = owner;
        this.file = file;
    }

    @Override
    public final void run() {
        ImageLoader.getInstance().displayImage("file://" + file.getPath(), owner.request.target,
                this.owner.loader.displayOptions);
    }
}
