/*
 * Exercises the page-facing jobs of the launcher activity through the bridge object that a started
 * app registers on its web view: storage and the start location, loading a game into the 3D scene,
 * music and effect sounds, pause, lights, the JSON readers, exit, back navigation, recreation and
 * the activity lifecycle. Each test talks to the app only through the bridge or the activity, then
 * reads private fields by name through StartedApp.field or through Robolectric shadows. nodeIds
 * and diffuse are package-visible and are also used by the other test classes.
 */
package com.jalnetor.game;

import static com.jalnetor.game.StartedApp.field;
import static com.jalnetor.game.StartedApp.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.webkit.WebView;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication.RecordedSound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.DirectionalLightsAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.games.defttouch.tennis.android.R;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The page's jobs, called through the bridge object registered on the started app's web view. */
@RunWith(RobolectricTestRunner.class)
public class PageJobsTest {
	/**
	 * The bridge is taken once when the test instance is built; tests that start a new activity
	 * call app.bridge again.
	 */
	private final StartedApp app = new StartedApp();
	private final FragmentLauncher.WebBridgeFragment page = app.bridge();

	/**
	 * Top-level node ids in order; children are not listed.
	 */
	static List<String> nodeIds(ModelInstance instance) {
		List<String> ids = new ArrayList<>();
		for (Node node : instance.nodes) {
			ids.add(node.id);
		}
		return ids;
	}

	/**
	 * Diffuse colour of the named material, copied into a fresh red, green, blue array.
	 */
	static float[] diffuse(ModelInstance instance, String material) {
		Color color = ((ColorAttribute) instance.getMaterial(material).get(ColorAttribute.Diffuse)).color;
		return new float[] { color.r, color.g, color.b };
	}

	/**
	 * Looks up a sound by name in the activity's private sounds map.
	 */
	private LoopingSound sound(String name) {
		return StartedApp.<Map<String, LoopingSound>>field(app.activity, "sounds").get(name);
	}

	@Test
	public void storageWritesReadsAndGivesTheNextStartItsLocation() {
		// store with a value and a flag writes the value and echoes it back.
		assertEquals("Ann", page.store("name", "Ann", false));
		assertEquals("Ann", page.store("name"));
		// A null value with the flag set reads back the stored value rather than erasing it.
		assertEquals("Ann", page.store("name", null, true));
		// A missing key reads as an empty string.
		assertEquals("", page.store("missing"));
		page.store();
		// A stored game with a location makes the next activity open the page at that location as
		// the hash fragment.
		page.store("game", "{\"location\":\"court\"}", true);

		// A second activity in the same process sees what the first one stored.
		app.activity = Robolectric.buildActivity(FragmentLauncher.class).setup().get();
		WebView webView = app.webView();
		assertEquals("file:///android_asset/app/index.html#court", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void loadGameDressesPlayersPicksTheStadiumAndUnpauses() {
		page.setPaused(true);
		// Player a sets every part and colour; player b sets only its head top and eye, so its
		// other parts keep the defaults. The stadium picks the EU group along with a camera
		// distance and height.
		page.loadGame("{\"players\":[\"a\",\"b\"],\"playerData\":["
				+ "{\"id\":\"a\",\"appearance\":{\"headTop\":[\"HeadTopFUnderVisor\"],\"body\":[\"BodyGirl\"],"
				+ "\"head\":[\"PlayerHeadNiceGirl\"],\"eye\":[\"PlayerEyeGirl\"],\"topWear\":[\"TopWearBlouse\"],"
				+ "\"legWear\":[\"LegWearHotPants\"],\"colour1\":[0.1,0.2,0.3],\"colour2\":[0.4,0.5,0.6],"
				+ "\"colour3\":[0.7,0.8,0.9],\"skin\":[0.5,0.4,0.3],\"eyeColour\":[0.2,0.2,0.2],"
				+ "\"exColour\":{\"Hair\":[0.9,0.1,0.1]}}},"
				+ "{\"id\":\"b\",\"appearance\":{\"headTop\":[\"HeadTopFUnderVisor\"],\"eye\":[\"PlayerEyeGirl\"]}}],"
				+ "\"stadiumData\":[{\"appearance\":{\"group\":\"EU\",\"camDist\":20.5,\"camHeight\":7.5}}]}");
		// The load shows up once the game loop has run.
		run(100);

		TennisScreen screen = app.screen();
		ModelInstance home = field(screen, "homeInstance"), away = field(screen, "awayInstance");
		List<String> homeNodes = nodeIds(home), awayNodes = nodeIds(away);
		assertTrue(homeNodes.containsAll(List.of("HeadTopFUnderVisor", "BodyGirl", "PlayerHeadNiceGirl", "PlayerEyeGirl",
				"TopWearBlouse", "LegWearHotPants")));
		// Each given part list replaces the default parts of its kind.
		assertFalse(homeNodes.contains("HeadTopMDjokHair") || homeNodes.contains("BodyGuy") || homeNodes.contains("PlayerHeadGuy")
				|| homeNodes.contains("PlayerEyeGuy") || homeNodes.contains("TopWearShirt") || homeNodes.contains("LegWearShorts"));
		assertTrue(awayNodes.containsAll(List.of("HeadTopFUnderVisor", "BodyGuy", "PlayerEyeGirl", "TopWearShirt")));
		assertFalse(awayNodes.contains("HeadTopMDjokHair") || awayNodes.contains("PlayerEyeGuy"));

		// colour1 paints both shirt materials, colour2 the shorts and colour3 the shoes.
		assertArrayEquals(new float[] { 0.1f, 0.2f, 0.3f }, diffuse(home, "BlueShirt"), 1e-6f);
		assertArrayEquals(new float[] { 0.1f, 0.2f, 0.3f }, diffuse(home, "GirlShirt"), 1e-6f);
		assertArrayEquals(new float[] { 0.4f, 0.5f, 0.6f }, diffuse(home, "WhiteShorts"), 1e-6f);
		assertArrayEquals(new float[] { 0.7f, 0.8f, 0.9f }, diffuse(home, "WhiteShoes"), 1e-6f);
		// Skin is scaled by 1.3, so 0.5, 0.4 and 0.3 become 0.65, 0.52 and 0.39; the eye colour is
		// used as given, and each exColour entry paints the material of that name.
		assertArrayEquals(new float[] { 0.65f, 0.52f, 0.39f }, diffuse(home, "Skin"), 1e-6f);
		assertArrayEquals(new float[] { 0.2f, 0.2f, 0.2f }, diffuse(home, "EyeColour"), 1e-6f);
		assertArrayEquals(new float[] { 0.9f, 0.1f, 0.1f }, diffuse(home, "Hair"), 1e-6f);
		// Away gave no colour1, so its shirt stays white.
		assertArrayEquals(new float[] { 1f, 1f, 1f }, diffuse(away, "BlueShirt"), 1e-6f);

		// Only the court and the parts of the chosen EU group remain in the stadium.
		assertEquals(Set.of("Court", "StadPartEU-Stand", "StadPartEU-Board"), new HashSet<>(nodeIds(field(screen, "stadiumInstance"))));
		// The EU scoreboard layout scales letters by 2, as in the rules test.
		Node letter = screen.scoreboard.letters.get(0).nodes.get(0);
		assertEquals(2f, letter.scale.x, 0f);
		assertEquals(20.5f, (float) field(screen, "cameraDepth"), 0f);
		assertEquals(7.5f, (float) field(screen, "cameraHeight"), 0f);
		// loadGame also unpauses the game.
		assertFalse(field(screen, "paused"));

		page.setPaused(true);
		// This JSON lacks its closing brace, so the whole load is dropped: home keeps BodyGirl and
		// the game stays paused.
		page.loadGame("{\"players\":[\"a\",\"b\"],\"playerData\":[{\"id\":\"a\",\"appearance\":{\"body\":[\"BodyGuy\"]}}");
		run(100);
		assertTrue(nodeIds(home).contains("BodyGirl"));
		assertTrue(field(screen, "paused"));
	}

	@Test
	public void musicLoopsOneTrackAtATimeAndEffectsPlayOverIt() {
		// Music tracks and effects are all LoopingSound objects from the activity's map.
		LoopingSound theme = sound("main-theme"), usa = sound("usa-theme"), slide = sound("slide");
		page.playMusic("main-theme");
		run(100);
		assertTrue(theme.isPlaying());
		// A second music track stops the first, while slide plays on top as an effect and does not
		// become the current music.
		page.playMusic("usa-theme");
		page.playMusic("slide");
		assertFalse(theme.isPlaying());
		assertTrue(usa.isPlaying() && slide.isPlaying());
		assertEquals("usa-theme", field(app.activity, "currentMusic"));
		// Each music track keeps a second player chained behind the current one; after 500 ms the
		// chained player has become current and a different one is chained behind it.
		MediaPlayer chained = field(usa, "nextPlayer");
		run(500);
		assertSame(chained, field(usa, "player"));
		assertNotSame(chained, field(usa, "nextPlayer"));

		// stopMusic(null) stops everything, while a named stop ends only that sound.
		page.stopMusic(null);
		page.playMusic("usa-theme");
		page.playMusic("slide");
		page.stopMusic("usa-theme");
		assertFalse(usa.isPlaying());
		assertTrue(slide.isPlaying());
		page.playMusic("usa-theme");
		page.stopMusic(null);
		assertFalse(usa.isPlaying() || slide.isPlaying());

		// An effect the activity knows plays there; game event names go to the screen, and each
		// plays its own game sound once.
		page.triggerSound("explosion");
		assertTrue(sound("explosion").isPlaying());
		Map<String, RecordedSound> gameSounds = field(app.screen(), "sounds");
		String[][] events = { { "serve", "ballHitSound" }, { "bounce", "bounceSound" }, { "serveBounce", "serveBounceSound" },
				{ "clap", "clapSound" }, { "slide", "slideSound" } };
		for (String[] event : events) {
			app.screen().queueEvent(event[0]);
			run(20);
			assertEquals(event[0], 1, gameSounds.get(event[1]).plays);
		}
		// swing picks one of two swing sounds, for one play in total.
		page.triggerSound("swing");
		run(20);
		assertEquals(1, gameSounds.get("swingSound").plays + gameSounds.get("swingSound2").plays);
		// An unknown event name passes through without failing the test.
		page.triggerSound("no-such-event");
		run(20);
	}

	@Test
	public void pauseHoldsTheClipsAndSilencesTheGame() {
		// The home clip's time and the serve sound are sampled to see whether the game advances
		// while paused.
		AnimationController controller = field(app.screen(), "homeMotionController");
		RecordedSound serve = StartedApp.<Map<String, RecordedSound>>field(app.screen(), "sounds").get("ballHitSound");
		page.setPaused(true);
		run(20);
		// While paused, a serve counts as played but leaves nothing playing, and the clip time
		// stays put.
		page.triggerSound("serve");
		float time = controller.current.time;
		run(200);
		assertEquals(time, controller.current.time, 0f);
		assertEquals(1, serve.plays);
		assertTrue(serve.playing.isEmpty());

		// After unpausing, the clip moves again and the serve is still playing 200 ms later.
		page.setPaused(false);
		page.triggerSound("serve");
		run(200);
		assertTrue(controller.current.time != time);
		assertEquals(1, serve.playing.size());

		// stopAllSounds takes a category: soundFX leaves the music playing, and music stops it.
		page.playMusic("main-theme");
		page.stopAllSounds("soundFX");
		assertTrue(sound("main-theme").isPlaying());
		page.stopAllSounds("music");
		assertFalse(sound("main-theme").isPlaying());
	}

	@Test
	public void devControlsSetTheLights() {
		// Each dev control is a name with one value: the direct light sets the light's green
		// channel to 0.5 and the ambient light sets the ambient blue channel to 0.25.
		page.devControlChange("directLight", 0.5f);
		page.devControlChange("ambientLight", 0.25f);
		page.devControlChange("fog", 3f);
		DirectionalLight light = field(app.screen(), "directionalLight");
		assertEquals(0.5f, light.color.g, 0f);
		Environment environment = field(app.screen(), "environment");
		assertEquals(0.25f, ((ColorAttribute) environment.get(ColorAttribute.AmbientLight)).color.b, 0f);
		// After fog 3, the environment's first directional light is expected to have red 0.1.
		assertEquals(0.1f, ((DirectionalLightsAttribute) environment.get(DirectionalLightsAttribute.Type)).lights.get(0).color.r, 1e-6f);
	}

	@Test
	public void readersKeepDefaultsAndTheStoredGameGivesTheLocation() throws Exception {
		FragmentLauncher launcher = app.activity;
		// JSON covering each reader's cases: a four-number colour, a one-number colour, a mixed
		// array, a plain number and a list of strings.
		JSONObject data = new JSONObject("{\"full\":[0.1,0.2,0.3,0.4],\"short\":[0.2],\"odd\":[\"x\",0.5],\"flat\":5,"
				+ "\"names\":[\"A\",\"B\"]}");
		float[] defaults = { 1, 1, 1 };
		// readColour writes into the given defaults and returns that same array, using only the
		// first three numbers.
		assertSame(defaults, launcher.readColour(defaults, data, "full"));
		assertArrayEquals(new float[] { 0.1f, 0.2f, 0.3f }, defaults, 0f);
		// A short array fills the remaining channels with 0; a missing key or a non-array value
		// leaves the defaults untouched.
		assertArrayEquals(new float[] { 0.2f, 0, 0 }, launcher.readColour(new float[] { 1, 1, 1 }, data, "short"), 0f);
		assertArrayEquals(new float[] { 1, 1, 1 }, launcher.readColour(new float[] { 1, 1, 1 }, data, "missing"), 0f);
		assertArrayEquals(new float[] { 1, 1, 1 }, launcher.readColour(new float[] { 1, 1, 1 }, data, "flat"), 0f);
		// readFloat gives 0 for a non-number and for an index past the end of the array.
		assertEquals(0f, launcher.readFloat(data.getJSONArray("odd"), 0), 0f);
		assertEquals(0.5f, launcher.readFloat(data.getJSONArray("odd"), 1), 0f);
		assertEquals(0f, launcher.readFloat(data.getJSONArray("odd"), 2), 0f);
		assertEquals(List.of("A", "B"), launcher.readStringList(data, "names"));
		// readStringList returns an empty list for a missing key or a non-array value.
		assertTrue(launcher.readStringList(data, "missing").isEmpty() && launcher.readStringList(data, "flat").isEmpty());

		// getLocation reads a key from the stored game; no stored game, text that isn't JSON, or
		// JSON without the key all give an empty string.
		assertEquals("", FragmentLauncher.getLocation("location"));
		page.store("game", "not json", false);
		assertEquals("", FragmentLauncher.getLocation("location"));
		page.store("game", "{\"stage\":1}", true);
		assertEquals("", FragmentLauncher.getLocation("location"));
		page.store("game", "{\"location\":\"shop\"}", true);
		assertEquals("shop", FragmentLauncher.getLocation("location"));
	}

	@Test
	public void musicLoopsAndStaysCurrentWhileEffectsPlayOnceFromTheStart() {
		// An effect has no chained player, unlike a music track.
		assertNull(field(sound("unlock-player"), "nextPlayer"));
		page.playMusic("main-theme");
		// Playing the current music again leaves it running from 200 ms, where it had got to.
		run(200);
		page.playMusic("main-theme");
		MediaPlayer theme = field(sound("main-theme"), "player");
		assertEquals(200, theme.getCurrentPosition());
		// Playing an effect again restarts it from 0, and the effect does not replace the current
		// music.
		page.playMusic("unlock-player");
		run(100);
		page.playMusic("unlock-player");
		run(0);
		assertEquals(0, StartedApp.<MediaPlayer>field(sound("unlock-player"), "player").getCurrentPosition());
		assertEquals("main-theme", field(app.activity, "currentMusic"));
		assertTrue(theme.isPlaying());
		// A name the activity has no sound for is handed to the screen's event queue as pending
		// text.
		page.triggerSound("upgrade-failed");
		assertEquals("upgrade-failed", app.screen().eventQueue.pendingText);
	}

	@Test
	public void exitClosesTheApp() {
		page.exit();
		assertTrue(app.activity.isFinishing());
	}

	@Test
	public void backGoesBackInTheWebHistoryElseThePageDecides() throws Exception {
		WebView webView = app.webView();
		// With two history entries, the first back press goes back in the web view.
		shadowOf(webView).pushEntryToHistory("file:///android_asset/app/index.html#a");
		shadowOf(webView).pushEntryToHistory("file:///android_asset/app/index.html#b");
		app.activity.onBackPressed();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());

		// The second press hands the decision to the page by loading
		// javascript:tGame.sessionBack() and keeps the activity open; the bundled page's
		// sessionBack calls the bridge's exit, which finishes the activity.
		app.activity.onBackPressed();
		assertEquals("javascript:tGame.sessionBack()", shadowOf(webView).getLastLoadedUrl());
		assertFalse(app.activity.isFinishing());
		try (InputStream in = app.activity.getAssets().open("app/index.html")) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(html.matches("(?s).*sessionBack: function \\(\\) \\{\\s*tujoGdxGame\\.exit\\(\\);.*"));
		}
		page.exit();
		assertTrue(app.activity.isFinishing());
	}

	@Test
	public void recreationRestoresTheWebHistory() {
		// Two history entries survive recreate: the new web view holds both, its current entry is
		// #b, and that URL is loaded again.
		shadowOf(app.webView()).pushEntryToHistory("file:///android_asset/app/index.html#a");
		shadowOf(app.webView()).pushEntryToHistory("file:///android_asset/app/index.html#b");
		app.controller.recreate();
		app.activity = app.controller.get();
		run(100);
		WebView restored = app.webView();
		assertEquals(2, restored.copyBackForwardList().getSize());
		assertEquals("file:///android_asset/app/index.html#b", restored.copyBackForwardList().getCurrentItem().getUrl());
		assertEquals("file:///android_asset/app/index.html#b", shadowOf(restored).getLastLoadedUrl());

		// Recreating while the loading fragment is still up: the old activity keeps its loading
		// fragment, while the new one has none once it has loaded.
		ActivityController<FragmentLauncher> loading = Robolectric.buildActivity(FragmentLauncher.class).setup();
		FragmentLauncher old = loading.get();
		loading.recreate();
		StartedApp.runUntilLoaded();
		run(2500);
		assertNotNull(old.getSupportFragmentManager().findFragmentById(R.id.web_view_loading));
		assertNull(loading.get().getSupportFragmentManager().findFragmentById(R.id.web_view_loading));
	}

	@Test
	public void activityPausePausesSoundsAndResumeResumesTheMusic() {
		// Music plus an effect: pause silences both, and resume brings back only the music.
		page.playMusic("main-theme");
		page.playMusic("slide");
		app.controller.pause();
		assertFalse(sound("main-theme").isPlaying() || sound("slide").isPlaying());
		app.controller.resume();
		assertTrue(sound("main-theme").isPlaying());
		assertFalse(sound("slide").isPlaying());
		// Destroy releases both of the track's media players, the current one and the chained one.
		app.controller.pause().stop().destroy();
		LoopingSound theme = sound("main-theme");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(StartedApp.<MediaPlayer>field(theme, "player")).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(StartedApp.<MediaPlayer>field(theme, "nextPlayer")).getState());
	}
}
