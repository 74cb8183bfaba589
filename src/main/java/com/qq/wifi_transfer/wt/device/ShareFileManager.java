/*
 * A process-wide singleton holding the state of one file share: its id, MAC, current request, last
 * id, UPnP device, and maps from share id to shared file lists, temporary file lists and owner
 * lists. Every instance method is synchronized on the instance, so check-then-put steps and list
 * scans do not interleave with other calls. setModelEnabled publishes the flag as the device's
 * model number and queues a device update. reset clears the maps and fields, and releaseInstance
 * drops the singleton so that the next getInstance builds a new one.
 */
package com.qq.wifi_transfer.wt.device;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.qq.wifi_transfer.thread.TaskQueue;
import com.qq.wifi_transfer.wt.entity.ShareRequest;
import com.qq.wifi_transfer.wt.discovery.FileEntity;
import com.qq.wifi_transfer.wt.discovery.ShareFileInfoList;

import org.cybergarage.upnp.Device;
import org.slf4j.LoggerFactory;

public final class ShareFileManager {
	private Device device;
	private ShareRequest currentEntity;
	private boolean modelEnabled = false;
	private String shareId;
	private String macAddress;
	/**
	 * Starts as "" and reset sets it back to "", not null.
	 */
	private String lastId = "";
	/**
	 * Keyed by share id; for each id, the first list added is kept.
	 */
	private Map<String, ShareFileInfoList> sharedFiles = new ConcurrentHashMap();
	private Map<String, ShareFileInfoList> tempFiles = new ConcurrentHashMap();
	/**
	 * Owner names per share id; duplicates are kept.
	 */
	private Map<String, List<String>> fileOwners = new ConcurrentHashMap();

	private static ShareFileManager instance = null;

	private ShareFileManager() {
	}

	public static synchronized ShareFileManager getInstance() {
		if (instance == null) {
			instance = new ShareFileManager();
		}
		return instance;
	}

	private synchronized void clearSharedFiles() {
		this.sharedFiles.clear();
	}

	private synchronized void clearTempFiles() {
		this.tempFiles.clear();
	}

	private synchronized void clearFileOwners() {
		this.fileOwners.clear();
	}

	public final synchronized void setShareId(String shareId) {
		this.shareId = shareId;
	}

	public final synchronized String getShareId() {
		return this.shareId;
	}

	public final synchronized void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public final synchronized String getMacAddress() {
		return this.macAddress;
	}

	/**
	 * The model number is set on the calling thread, while the device update runs later on the
	 * short operation queue.
	 */
	public final synchronized void setModelEnabled(boolean enabled) {
		this.modelEnabled = enabled;
		DeviceConfig.getInstance();
		new DeviceStatus();
		UpnpManager.getInstance().getDeviceService().setModelNumber(DeviceStatus.buildStatus(modelEnabled));
		TaskQueue.getShortOperationQueue().execute(new DeviceUpdateTask(this));
	}

	public final synchronized boolean isModelEnabled() {
		return this.modelEnabled;
	}

	public final synchronized ShareRequest getCurrentEntity() {
		return this.currentEntity;
	}

	public final synchronized void setCurrentEntity(ShareRequest entity) {
		this.currentEntity = entity;
	}

	public final synchronized void setDevice(Device device) {
		LoggerFactory.getLogger("ShareFileManager").info("set dev:");
		this.device = device;
	}

	public final synchronized Device getDevice() {
		return this.device;
	}

	public final synchronized void setLastId(String lastId) {
		this.lastId = lastId;
	}

	public final synchronized String getLastId() {
		return this.lastId;
	}

	/**
	 * A null shareId is ignored. An owner is appended even if it is already listed, and null
	 * owners are accepted.
	 */
	public final synchronized void addFileOwner(String shareId,
			String owner) {
		if (shareId != null) {
			List owners = this.fileOwners.get(shareId);
			if (owners == null) {
				owners = new ArrayList();
				owners.add(owner);
				this.fileOwners.put(shareId, owners);
			} else {
				owners.add(owner);
			}
		}
	}

	/**
	 * Checks only the current share id; returns false when there is no share id or no owner list
	 * for it.
	 */
	public final synchronized boolean isFileOwnedByShare(String owner) {
		boolean owned = false;

		String currentShareId = getShareId();
		List owners = null;
		if (currentShareId != null) {
			owners = this.fileOwners.get(currentShareId);
			if (owners != null) {
				owned = owners.contains(owner);
			}
		}

		return owned;
	}

	/**
	 * The first list for an id wins: adding B for "s1" after A keeps A. A null shareId is ignored.
	 */
	public final synchronized void addSharedFiles(String shareId,
			ShareFileInfoList files) {
		if ((shareId != null) && (!this.sharedFiles.containsKey(shareId))) {
			this.sharedFiles.put(shareId, files);
		}
	}

	/**
	 * Same first-wins rule, but with no null check: a null shareId makes ConcurrentHashMap throw
	 * NullPointerException.
	 */
	public final synchronized void addTempFiles(String shareId,
			ShareFileInfoList files) {
		if (!this.tempFiles.containsKey(shareId)) {
			this.tempFiles.put(shareId, files);
		}
	}

	public final synchronized void removeTempFile(String shareId) {
		if (shareId != null)
			this.tempFiles.remove(shareId);
	}

	/**
	 * Removes every entry whose uuid is in uuids from the stored list itself. It iterates a copy
	 * so the removals do not shift the loop index.
	 */
	public final synchronized void removeFilesByUuid(String shareId,
			List<String> uuids) {
		if (shareId != null) {
			ShareFileInfoList files = this.sharedFiles
					.get(shareId);
			if (files != null) {
				ArrayList copy = new ArrayList();
				copy.addAll(files);
				for (int i = 0; i < copy.size(); i++) {
					FileEntity file = (FileEntity) copy
							.get(i);
					// The uuids list must be non-null whenever the stored list has entries. For
					// example, [a, b, c] with uuids {b} leaves [a, c].
					if ((file != null)
							&& (uuids.contains(file.fileUuid)))
						files.remove(file);
				}
			}
		}
	}

	/**
	 * Returns null for a null id or an id with no temporary list.
	 */
	public final synchronized ShareFileInfoList getTempFiles(String shareId) {
		return shareId == null ? null : this.tempFiles
				.get(shareId);
	}

	public final synchronized ShareFileInfoList getSharedFiles(String shareId) {
		return shareId == null ? null : this.sharedFiles
				.get(shareId);
	}

	/**
	 * Returns the first entry with an equal uuid, or null if the share is unknown.
	 */
	public final synchronized FileEntity findSharedFile(String shareId,
			String uuid) {
		if (shareId == null)
			return null;
		if (this.sharedFiles.containsKey(shareId)) {
			ShareFileInfoList files = this.sharedFiles
					.get(shareId);
			for (int i = 0; i < files.size(); i++) {
				FileEntity file = files.get(i);
				// Entries with a null uuid are skipped, so a null uuid argument never matches.
				if ((file == null) || (file.fileUuid == null)
						|| (!file.fileUuid.equals(uuid)))
					continue;
				return file;
			}
		}
		return null;
	}

	/**
	 * The same lookup as findSharedFile, but against the temporary lists.
	 */
	public final synchronized FileEntity findTempFile(String shareId,
			String uuid) {
		if (shareId == null)
			return null;
		if (this.tempFiles.containsKey(shareId)) {
			ShareFileInfoList files = this.tempFiles
					.get(shareId);
			for (int i = 0; i < files.size(); i++) {
				FileEntity file = files.get(i);
				if ((file == null) || (file.fileUuid == null)
						|| (!file.fileUuid.equals(uuid)))
					continue;
				return file;
			}
		}
		return null;
	}

	/**
	 * Searches every share. ConcurrentHashMap iteration order is unspecified, so a uuid present in
	 * two shares may match either.
	 */
	public final synchronized FileEntity findFileByUuid(String uuid) {
		// Only shared lists are searched; temporary lists are not.
		for (ShareFileInfoList files : this.sharedFiles.values()) {
			for (int i = 0; i < files.size(); i++) {
				FileEntity file = files.get(i);
				if ((file == null) || (file.fileUuid == null)
						|| (!file.fileUuid.equals(uuid)))
					continue;
				return file;
			}
		}
		return null;
	}

	/**
	 * setModelEnabled(false) also republishes status and queues an update. lastId returns to "",
	 * not null, and macAddress is kept.
	 */
	public final synchronized void reset() {
		// The maps are cleared before setModelEnabled queues the device update.
		clearTempFiles();
		clearSharedFiles();
		clearFileOwners();
		setModelEnabled(false);
		setDevice(null);
		setShareId(null);
		setCurrentEntity(null);
		setLastId("");
	}

	/**
	 * Only the static reference is dropped; an old instance keeps its state for anyone still
	 * holding it.
	 */
	public static void releaseInstance() {
		instance = null;
	}
}
