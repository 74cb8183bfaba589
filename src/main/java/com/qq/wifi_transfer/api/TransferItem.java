/*
 * Progress record for one transfer: id, name, sizes, percentage, path, finished flag and kind.
 * Equality looks only at the name, so items with different ids or sizes but the same name are
 * equal, for example when searched for in a list or set.
 */
package com.qq.wifi_transfer.api;

public class TransferItem {
    public long id;
    public String name;
    public long totalSize;
    public long transferred;
    public int progress;
    public String path;
    public boolean finished;
    public int kind;

    public TransferItem(long id, String name, long totalSize,
            long transferred, int kind) {
        this.transferred = 0;
        this.progress = 0;
        this.kind = 0;
        this.id = id;
        this.name = name;
        this.totalSize = totalSize;
        this.finished = false;
        this.kind = kind;
        this.transferred = transferred;
    }

    @Override
    public boolean equals(final Object other) {
        boolean result = false;
        if (this == other) {
            result = true;
        } else if ((other instanceof TransferItem)) {
            TransferItem item = (TransferItem) other;
            if (item.name.equals(this.name)) {
                result = true;
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Equal items share a name, so the hash comes from the name too.
        return this.name.hashCode();
    }
}
