/*
 * A list of FileEntity items that can render itself as XML. toXml walks the list in index order
 * and writes one ShareFileInfo element for each non-null item. Each element holds the name, UUID,
 * hash, URL, size and accept flag, each escaped by XmlUtils.escapeXml.
 */
package com.qq.wifi_transfer.wt.discovery;

import com.qq.wifi_transfer.wt.network.XmlUtils;

import java.util.ArrayList;

public final class ShareFileInfoList extends ArrayList<FileEntity> {

    /**
     * 输出XML格式
     */
    public final String toXml() {
        StringBuilder xmlBuffer = new StringBuilder();
        xmlBuffer.append("<ShareFileInfoList>");
        for (int i = 0; i < this.size(); ++i) {
            FileEntity item = this.get(i);
            // Null entries are skipped, so an empty or all-null list yields just the opening and
            // closing ShareFileInfoList tags.
            if (item != null) {
                xmlBuffer.append("<ShareFileInfo>");
                xmlBuffer.append("<fileName>" + XmlUtils.escapeXml(item.fileName) + "</fileName>");
                xmlBuffer.append("<fileUUID>" + XmlUtils.escapeXml(item.fileUuid) + "</fileUUID>");
                xmlBuffer.append("<fileHash>" + XmlUtils.escapeXml(item.fileHash) + "</fileHash>");
                xmlBuffer.append("<fileUrl>" + XmlUtils.escapeXml(item.fileUrl) + "</fileUrl>");
                // fileSize is turned into a string with String.valueOf first, so it goes through
                // the same escaping as the string fields.
                xmlBuffer.append("<fileSize>" + XmlUtils.escapeXml(String.valueOf(item.fileSize)) + "</fileSize>");
                xmlBuffer.append("<accept>" + XmlUtils.escapeXml(item.acceptFlag) + "</accept>");
                xmlBuffer.append("</ShareFileInfo>");
            }
        }
        xmlBuffer.append("</ShareFileInfoList>");
        return xmlBuffer.toString();
    }
}
