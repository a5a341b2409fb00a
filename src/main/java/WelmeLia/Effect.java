/*
 * Plays one sound sample through a SoundPool on the music stream, either once or looping, and sets
 * the device's music-stream volume through AudioManager. The constructor or LoadLoop sets soundID,
 * and play or Loop store the streamID that Stop and StopLoop later act on. StopLoop releases the
 * whole pool and replaces it with an empty one, so LoadLoop is needed before the next play or
 * Loop.
 */
package WelmeLia;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class Effect 
{
    private SoundPool sound;
    private AudioManager am;
    private int soundID;
    // Stream started by the last Loop or play: stop and pause take this, not the sample
    private int streamID;
    private final static int MAX_STREAMS = 4;
    private final static int STREAM_TYPE = AudioManager.STREAM_MUSIC;
    private final static int PRIORITY = 1;

    @SuppressWarnings("deprecation")
	public Effect(Context context, int resource) 
    {    
       am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
       sound = new SoundPool(MAX_STREAMS, STREAM_TYPE, 0);
       soundID = sound.load(context, resource, PRIORITY);

    }
    public int setAudioVolume(int valore)
    {
    	// Flag 0 shows no volume UI, and the returned level is read back from the system after the
    	// change.
    	am.setStreamVolume(AudioManager.STREAM_MUSIC, valore, 0);
    	
    	return am.getStreamVolume (AudioManager.STREAM_MUSIC);
    	
    }
    public int Stop()
    {
  		sound.stop(streamID);
  		return 1;
    }
    public int StopLoop(float valore)
    {
    	sound.pause(streamID);
    	sound.stop(streamID);
    	sound.unload(soundID);
		sound.release();
		sound=null;
		// The new pool holds no loaded sample, so the old soundID no longer refers to anything in
		// it.
		sound = new SoundPool(MAX_STREAMS, STREAM_TYPE, 0);
		return 1;
    }
    public int LoadLoop(Context context, int resource)
    {
    	soundID = sound.load(context, resource, PRIORITY);
    	return 1;
    }
    public int Loop(float valore)
    {
    	
    	// A loop count of -1 repeats until the stream is stopped, at normal rate 1.
    	streamID = sound.play(soundID, valore, valore, PRIORITY, -1, 1f); 
    	
    	return 1;
    }
    public void play(float valore) 
    {
       //il volume passato vale per entrambi i canali
       streamID = sound.play(soundID, valore, valore, PRIORITY, 0, 1.0f);
    }
    
    public void release() 
    {
        sound.release();
    }
    
}
