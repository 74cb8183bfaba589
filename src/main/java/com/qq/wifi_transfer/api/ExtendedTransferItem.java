/*
 * Transfer entry that also carries a source id and path, built with kind 2. Two items are equal
 * only when the base check passes (same name), the classes match and the source ids match.
 */
package com.qq.wifi_transfer.api;

public final class ExtendedTransferItem extends TransferItem {

    public long sourceId;

    public ExtendedTransferItem(long id, String name,
            long totalSize, long transferred, String path,
            long sourceId) {
        super(id, name, totalSize, transferred, 2);
        this.sourceId = sourceId;
        this.path = path;
    }

    @Override
    public final int hashCode() {
        // Mixes both equality fields; for example, sourceId 1 and a name hashing to h give 31 * (1
        // + 31) + h = 992 + h.
        return 31 * ((int) (sourceId ^ sourceId >>> 32) + 31) + name.hashCode();
    }

    @Override
    public final boolean equals(final Object other) {
        boolean b = true;
        if (this == other) {
            b = true;
        } else if (!super.equals(other)) {
            b = false;
        } else if (getClass() != other.getClass()) {
            b = false;
        } else if (sourceId != ((ExtendedTransferItem) other).sourceId) {
            b = false;
        }
        return b;
    }
}
