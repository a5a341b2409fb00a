package it.luca;

import android.media.SoundPool;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * A SoundPool as a device runs it: play returns a stream id of its own, apart from the sample's,
 * and the streams that are paused or stopped and the release of the pool are recorded.
 */
@Implements(SoundPool.class)
public class StreamSoundPool extends ShadowSoundPool {

	private static int nextStream = 1000;
	public final List<Integer> played = new ArrayList<Integer>();
	public final List<Integer> paused = new ArrayList<Integer>();
	public final List<Integer> stopped = new ArrayList<Integer>();
	public boolean released;

	@Override
	@Implementation
	protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate) {
		super._play(soundID, leftVolume, rightVolume, priority, loop, rate);
		played.add(++nextStream);
		return nextStream;
	}

	@Implementation
	protected void pause(int streamID) {
		paused.add(streamID);
	}

	@Implementation
	protected void stop(int streamID) {
		stopped.add(streamID);
	}

	@Implementation
	protected void release() {
		released = true;
	}
}
