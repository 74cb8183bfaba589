/*
 * Plays short sound effects through a SoundPool of up to four streams on the music stream, mapping
 * ids chosen by the caller to pool sound ids in a SparseIntArray. loadSound loads a resource once
 * per id, playSound plays it at the music stream's current volume ratio, and release unloads
 * everything and frees the pool. A value of 0 in the map means nothing is loaded, since
 * SparseIntArray returns 0 for a missing key.
 */
package com.qq.wifi_transfer.wt.device;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;
import android.util.SparseIntArray;

import com.qq.wifi_transfer.WTApplication;

import org.slf4j.LoggerFactory;

public final class SoundManager {
	private Context context = null;
	private SoundPool soundPool = null;
	private SparseIntArray soundIds = null;
	private AudioManager audioManager = null;

	public SoundManager() {
		super();
		this.context = WTApplication.getInstance();
		this.soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		this.soundIds = new SparseIntArray();
		this.audioManager = ((AudioManager) this.context
				.getSystemService(Context.AUDIO_SERVICE));
	}

	/**
	 * Returns the caller's id on every path, even when loading throws. A second call with the same
	 * id does not reload, even with a different resId.
	 */
	public final int loadSound(int id, int resId) {
		try {
			if (this.soundIds.get(id) == 0) {
				this.soundIds.put(id, this.soundPool.load(this.context, resId, 1));
			}
			return id;
		} catch (Exception e) {
			LoggerFactory.getLogger("SoundManager").warn(Log.getStackTraceString(e));
		}
		return id;
	}

	/**
	 * True once load has returned a sound id; SoundPool loads asynchronously, so a sound played
	 * right away may not be ready yet.
	 */
	public final boolean isLoaded(int id) {
		return this.soundIds.get(id) != 0;
	}

	public final void playSound(int id) {
		try {
			int soundId = this.soundIds.get(id);
			if (soundId != 0) {
				float maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				// Volume is the ratio of the current level to the maximum, used for both channels:
				// level 6 of 15 gives 0.4. Playback uses priority 1, no loop and rate 1.0.
				float volume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume;
				this.soundPool.play(soundId, volume, volume, 1, 0, 1.0F);
			}
		} catch (Exception e) {
			LoggerFactory.getLogger("SoundManager").warn(Log.getStackTraceString(e));
		}
	}

	/**
	 * Unloads every loaded sound, then releases and drops the pool. The instance is not meant for
	 * further use.
	 */
	public final void release() {
		try {
			for (int i = 0; i < this.soundIds.size(); i++) {
				int id = this.soundIds.keyAt(i);
				int sid = this.soundIds.get(id);
				if (sid != 0) {
					this.soundPool.unload(sid);
				}
			}
            this.soundIds.clear();
            // UpnpManager.stopDevice releases the same manager twice; the pool is released once.
            if (this.soundPool != null) {
                this.soundPool.release();
            }
            // After release the map is empty, so playSound does nothing, and loadSound fails
            // inside its try and only logs.
            this.soundPool = null;
            this.audioManager = null;
            this.context = null;
		} catch (Exception e) {
			LoggerFactory.getLogger("SoundManager").warn(Log.getStackTraceString(e));
		}
	}
}
