package backend;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;

import app.resource.ResourceLoader;

import audio.Backend;

import game.engine.Session;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Android audio backend: music through a MediaPlayer, sound effects through a SoundPool. A
 * copy of a file in the data root wins over the bundled asset, as for every other resource.
 */
public class DefaultBackend implements Backend {

	private static final int MAX_STREAMS = 8;

	private MediaPlayer music;

	private SoundPool pool;

	/** Loaded sound ids by path. */
	private final Map<String, Integer> sounds = new HashMap<String, Integer>();

	/** Volumes of the sounds asked for while still loading, by sound id. */
	private final Map<Integer, Float> waiting = new HashMap<Integer, Float>();

	private final List<Integer> streams = new ArrayList<Integer>();

	@Override
	public synchronized void playMusic(String path, boolean loop) {
		this.stopMusic();
		MediaPlayer player = new MediaPlayer();
		try {
			File file = ResourceLoader.dataFile(path);
			if (file.exists()) {
				player.setDataSource(file.getPath());
			} else {
				AssetFileDescriptor fd = openAsset(path);
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
			}
			player.setLooping(loop);
			player.prepare();
			player.start();
			this.music = player;
		} catch (IOException e) {
			e.printStackTrace();
			player.release();
		}
	}

	@Override
	public synchronized void setMusicVolume(float volume) {
		if (this.music != null) {
			this.music.setVolume(volume, volume);
		}
	}

	@Override
	public synchronized void stopMusic() {
		if (this.music != null) {
			this.music.release();
			this.music = null;
		}
	}

	/**
	 * The first request for a sound loads it; it plays once loading completes.
	 */
	@Override
	public synchronized void playSound(String path, float volume) {
		if (this.pool == null) {
			this.pool = new SoundPool.Builder().setMaxStreams(MAX_STREAMS).build();
			this.pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int soundId, int status) {
					Float waitingVolume;
					synchronized (DefaultBackend.this) {
						waitingVolume = DefaultBackend.this.waiting.remove(soundId);
					}
					if (status == 0 && waitingVolume != null) {
						DefaultBackend.this.play(soundId, waitingVolume);
					}
				}
			});
		}
		Integer id = this.sounds.get(path);
		if (id != null) {
			this.play(id, volume);
			return;
		}
		try {
			File file = ResourceLoader.dataFile(path);
			if (file.exists()) {
				id = this.pool.load(file.getPath(), 1);
			} else {
				AssetFileDescriptor fd = openAsset(path);
				id = this.pool.load(fd, 1);
				fd.close();
			}
			this.sounds.put(path, id);
			this.waiting.put(id, volume);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private synchronized void play(int soundId, float volume) {
		int stream = this.pool.play(soundId, volume, volume, 1, 0, 1f);
		if (stream != 0) {
			this.streams.add(stream);
		}
	}

	@Override
	public synchronized void stopSounds() {
		for (int stream : this.streams) {
			this.pool.stop(stream);
		}
		this.streams.clear();
	}

	@Override
	public synchronized void release() {
		this.stopMusic();
		if (this.pool != null) {
			this.pool.release();
			this.pool = null;
			this.sounds.clear();
			this.waiting.clear();
			this.streams.clear();
		}
	}

	private static AssetFileDescriptor openAsset(String path) throws IOException {
		return Session.getEngine().getApplication().getAssets().openFd(ResourceLoader.nameTable[0] + path);
	}
}
