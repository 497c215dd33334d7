/*
 * Plays one audio asset through MediaPlayer. For looping sounds it keeps a second prepared player
 * chained with setNextMediaPlayer, so the track restarts without a gap. On each completion the
 * finished player is released, the chained one becomes current, and a new player is prepared and
 * chained after it. Non-looping sounds use a single player that can replay after seekTo(0).
 */
package com.jalnetor.game;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class LoopingSound {
	private static final String TAG = "a";

	private AssetFileDescriptor descriptor;
	/**
	 * Counts loops only for the debug log.
	 */
	private int loopCount = 1;
	private boolean looping = false;
	private MediaPlayer player = null, nextPlayer = null;

	private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			if (looping) {
				mediaPlayer.release();
				player = nextPlayer;
				prepareNext();
				Log.d(TAG, String.format("Loop #%d", ++loopCount));
			}
		}
	};

	/**
	 * Both players are prepared synchronously here, so creation blocks until decoding is ready.
	 */
	private LoopingSound(AssetFileDescriptor descriptor, boolean looping) {
		this.descriptor = descriptor;
		this.looping = looping;
		this.player = preparePlayer(descriptor);
		if (looping) {
			prepareNext();
		}
	}

	public static LoopingSound create(AssetFileDescriptor descriptor, boolean looping) {
		return new LoopingSound(descriptor, looping);
	}

	/**
	 * Setup and prepare errors are only printed, and the player is returned either way.
	 */
	private MediaPlayer preparePlayer(AssetFileDescriptor descriptor) {
		MediaPlayer nextPlayer = new MediaPlayer();
		try {
			nextPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
					descriptor.getLength());
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		try {
			nextPlayer.prepare();
		}
		catch (IllegalStateException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		return nextPlayer;
	}

	// Chains a fresh player after the current one for gapless looping
	private void prepareNext() {
		nextPlayer = preparePlayer(descriptor);
		// The listener is attached again because a different player becomes current after each
		// completion.
		player.setNextMediaPlayer(nextPlayer);
		player.setOnCompletionListener(completionListener);
	}

	public boolean isPlaying() {
		return player.isPlaying();
	}

	public void pause() {
		player.pause();
	}

	public void seekTo(int millis) {
		player.seekTo(millis);
	}

	public void play() {
		player.start();
	}

	public void release() {
		player.release();
		if (nextPlayer != null) {
			nextPlayer.release();
		}
	}
}
