package com.qq.wifi_transfer.wt.network;

import android.util.Log;

import com.qq.wifi_transfer.wt.discovery.FileEntity;
import com.qq.wifi_transfer.wt.discovery.ShareFileInfoList;

import org.cybergarage.upnp.UPnP;
import org.cybergarage.xml.Node;
import org.cybergarage.xml.Parser;
import org.slf4j.LoggerFactory;

public final class XmlUtils {
	public static String escapeXml(String source) {
		if (source == null) {
			return "";
		}
		// "&" is replaced first, so the entities made by the later replacements are not escaped
		// twice.
		String target = source.replaceAll("&", "&amp;")
				.replaceAll("<", "&lt;").replaceAll(">", "&gt;")
				.replaceAll("'", "&apos;").replaceAll("\"", "&quot;");
		return target;
	}

	private static String unescapeXml(String source) {
		if (source == null) {
			return "";
		}
		// "&amp;" is decoded last, so "&amp;lt;" becomes "&lt;" and not "<".
		String target = source.replaceAll("&lt;", "<")
				.replaceAll("&gt;", ">").replaceAll("&apos;", "'")
				.replaceAll("&quot;", "\"").replaceAll("&amp;", "&");
		return target;
	}

	public static ShareFileInfoList parseFileEntities(String xml) {
		// Returns null for null or unparseable input, or an entry without a numeric fileSize.
		// Otherwise there is one entity per child of the root, and the list can be empty.
		Node root = parseXml(xml);
		ShareFileInfoList fileList = null;
		if (root != null) {
			fileList = new ShareFileInfoList();
			Node node = null;
			for (int i = 0; i < root.getNNodes(); i++) {
				node = root.getNode(i);
				String fileName = node.getNodeValue("fileName");
				String fileUrl = node.getNodeValue("fileUrl");
				String fileHash = node.getNodeValue("fileHash");
				String fileSize = node.getNodeValue("fileSize");
				String fileUuid = node.getNodeValue("fileUUID");
				String accept = node.getNodeValue("accept");

				FileEntity entity = new FileEntity();
				entity.fileName = unescapeXml(fileName);
				entity.fileHash = unescapeXml(fileHash);
				// A missing or non-numeric fileSize makes the whole list unparseable.
				try {
					entity.fileSize = Long.valueOf(fileSize);
				} catch (NumberFormatException e) {
					return null;
				}
				entity.fileUrl = unescapeXml(fileUrl);

				// uuid and accept are stored as read, without unescaping.
				entity.fileUuid = fileUuid;
				entity.acceptFlag = accept;

				fileList.add(entity);
			}
		}
		return fileList;
	}

	private static Node parseXml(String xml) {
		Node result = null;
		try {
			if (xml != null) {
				Parser parser = UPnP.getXMLParser();
				result = parser.parse(xml);
			}
		} catch (Exception e) {
			LoggerFactory.getLogger("XmlTools").warn(
					Log.getStackTraceString(e));
		}
		return result;
	}

}
