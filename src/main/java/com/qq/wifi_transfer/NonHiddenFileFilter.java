/*
 * File filter for the folder listing that accepts every entry whose isHidden() is false, keeping
 * hidden files and folders out of the picker.
 */
package com.qq.wifi_transfer;

import java.io.File;
import java.io.FileFilter;

final class NonHiddenFileFilter implements FileFilter {
    final LocalFolderPickerActivity activity;

    NonHiddenFileFilter(LocalFolderPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean accept(File file) {
        return !file.isHidden();
    }
}
