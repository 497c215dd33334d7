/*
 * Launches FragmentLauncher under Robolectric and drives the main looper until the game's screen
 * reports that loading has finished. It then checks what the started app left behind: the splash
 * container emptied, one game view, the web view in its container, seven looping sounds, the
 * scoreboard's initial labels and letter nodes, and the JavaScript call the page last received.
 */
package com.jalnetor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.games.defttouch.tennis.android.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startsAndFinishesLoading() {
		// Robolectric's shadow MediaPlayer needs info for each data source; here every source
		// reports a length of 500 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		FragmentLauncher activity = Robolectric.buildActivity(FragmentLauncher.class).setup().get();
		ViewGroup loading = activity.findViewById(R.id.web_view_loading);
		assertTrue(loading.getChildAt(0) instanceof WebView);
		// runUntilLoaded steps the looper 16 ms at a time, at most 2000 times. Between steps it
		// sleeps 5 ms of real time for the loading thread. The further 3 s lets work posted after
		// loading finish.
		StartedApp.runUntilLoaded();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		ViewGroup game = activity.findViewById(R.id.game_container);
		ViewGroup web = activity.findViewById(R.id.web_view_container);
		assertEquals(1, game.getChildCount());
		assertTrue(web.getChildAt(0) instanceof WebView);
		assertEquals(0, loading.getChildCount());
		// The activity does not expose its sounds map, so the test reads the field by reflection.
		Map<String, LoopingSound> sounds = ReflectionHelpers.getField(activity, "sounds");
		assertEquals(7, sounds.size());

		TennisScreen screen = FragmentLauncher.game;
		assertFalse(screen.loading);
		assertEquals("0", screen.scoreboard.labels.get("speed"));
		assertEquals("0", screen.scoreboard.labels.get("rally"));
		assertEquals("RALLY", screen.scoreboard.labels.get("rallyLabel"));
		assertEquals("MPH", screen.scoreboard.labels.get("mph"));
		List<String> letters = new ArrayList<>();
		for (ModelInstance scene : screen.scoreboard.letters) {
			for (Node node : scene.nodes) {
				letters.add(node.id);
			}
		}
		assertEquals(10, letters.size());
		assertTrue(letters.contains("Letter-Y.0"));
		String lastUrl = shadowOf((WebView) web.getChildAt(0)).getLastLoadedUrl();
		assertEquals("javascript:tUI.setIsLoaded(true, true)", lastUrl);
		// What the started app did, for the README's start command.
		System.out.println("game view: " + game.getChildAt(0) + ", web view page: " + lastUrl + ", splash left: "
				+ loading.getChildCount() + " views");
		System.out.println("sounds: " + sounds.keySet() + ", scoreboard: " + screen.scoreboard.labels + ", letters: " + letters);
	}
}
