package com.jalnetor.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.games.defttouch.tennis.android.R;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** Test helper: the app started from FragmentLauncher as the host starts it, run until loaded. */
final class StartedApp {
	final ActivityController<FragmentLauncher> controller;
	FragmentLauncher activity;

	StartedApp() {
		// Host-side setup: Robolectric's MediaPlayer needs to be told how long the media is.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		controller = Robolectric.buildActivity(FragmentLauncher.class).setup();
		activity = controller.get();
		runUntilLoaded();
		run(2500);
	}

	static void run(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the game has loaded, giving the engine's loading thread real time. */
	static void runUntilLoaded() {
		for (int frame = 0; frame < 2000 && (FragmentLauncher.game == null || FragmentLauncher.game.loading); frame++) {
			run(16);
			SystemClock.sleep(5);
		}
	}

	WebView webView() {
		return (WebView) ((ViewGroup) activity.findViewById(R.id.web_view_container)).getChildAt(0);
	}

	View gameView() {
		return ((ViewGroup) activity.findViewById(R.id.game_container)).getChildAt(0);
	}

	/** The object the page calls as tujoGdxGame. */
	FragmentLauncher.WebBridgeFragment bridge() {
		return (FragmentLauncher.WebBridgeFragment) shadowOf(webView()).getJavascriptInterface("tujoGdxGame");
	}

	TennisScreen screen() {
		return FragmentLauncher.game;
	}

	static <T> T field(Object owner, String name) {
		return ReflectionHelpers.getField(owner, name);
	}
}
