/*
 * Hosts a splash web page, a libGDX game view and a transparent web UI in one activity, and
 * connects the UI's JavaScript to the game and to the app's audio. onCreate opens the preferences,
 * builds one LoopingSound per audio asset and then commits the fragments. Script calls arrive on
 * WebBridgeFragment. It turns JSON setup data into costume and stadium calls on the static game,
 * stores strings in the shared preferences, and plays or pauses sounds through the launcher's
 * sounds map and currentMusic. The activity's pause, resume and destroy callbacks act on that same
 * audio state.
 */
package com.jalnetor.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.games.defttouch.tennis.android.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentLauncher extends FragmentActivity implements AndroidFragmentApplication.Callbacks {
	/**
	 * Set by GameFragment whenever it builds its view; the bridge methods and the loading timer
	 * reach the game only through this field.
	 */
	public static TennisScreen game;

	static {
		Logger.getLogger("gdx");
	}

	/**
	 * The map and the empty music name exist before onCreate, so loadSounds can fill the map and
	 * playMusic can compare names against "".
	 */
	public FragmentLauncher() {
		sounds = new HashMap<>();
		currentMusic = "";
	}

	/**
	 * Static so that getLocation can read it without an instance; onCreate assigns it before any
	 * fragment is committed.
	 */
	private static SharedPreferences prefs;
	private HashMap<String, String> soundFiles;
	private Map<String, LoopingSound> sounds;
	/**
	 * Names listed here play once and leave the current music running; every other loaded sound
	 * loops and counts as music.
	 */
	private String[] soundEffectNames;
	/**
	 * The sound most recently started or checked; it is reused as a scratch reference by playMusic
	 * and stopMusic.
	 */
	private LoopingSound currentSound;
	/**
	 * Name of the looping track that onResume restarts, or "" when none should play.
	 */
	private String currentMusic;
	private WebBridgeFragment webFragment;

	/**
	 * Fills the web_view_loading container until the bridge's loading timer removes it.
	 */
	public static class SplashFragment extends Fragment {
		private WebView webView;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			webView = new WebView(getActivity());

			webView.setBackgroundColor(Color.TRANSPARENT);

			webView.loadUrl("file:///android_asset/app/splash.html");

			return webView;
		}

	}

	/**
	 * Each view creation makes a new TennisScreen and publishes it to the static game field before
	 * handing it to libGDX.
	 */
	public static class GameFragment extends AndroidFragmentApplication {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			game = new TennisScreen();
			return initializeForView(game);
		}
	}

	public static class WebBridgeFragment extends Fragment {
		private FragmentLauncher launcher;
		private WebView webView;
		private CountDownTimer loadingTimer;

		public FragmentLauncher getLauncher() {
			return (FragmentLauncher) requireActivity();
		}

		/**
		 * Walks the web history first; once it is at its start, the back press goes to the page's
		 * tGame.sessionBack().
		 */
		public void goBack() {
			if (webView.canGoBack()) {
				webView.goBack();
			}
			else {
				webView.loadUrl("javascript:tGame.sessionBack()");
			}
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			// Called by the activity's own onSaveInstanceState, so the WebView history goes into
			// the activity's bundle.
			webView.saveState(outState);
		}

		@JavascriptInterface
		public void devControlChange(String key, float val) {
			game.setLightIntensity(key, val);
		}

		@JavascriptInterface
		public void exit() {
			getLauncher().closeApp();
		}

		/**
		 * Expects JSON with "players", "playerData" and "stadiumData" arrays, and entry i of
		 * playerData sets costume slot i. A missing "id", "appearance" or stadium key throws, and
		 * the catch below skips every later step, including unpausing.
		 */
		@JavascriptInterface
		public void loadGame(String gameData) {
			JSONObject theGameData;
			String stadiumGroup;
			float camHeight, camDist;

			try {
				theGameData = new JSONObject(gameData);
				JSONArray players = theGameData.getJSONArray("players");
				String player0Id = players.getString(0);
				String player1Id = players.getString(1);

				JSONArray playerData = theGameData.getJSONArray("playerData");

				for (int i = 0; i < playerData.length(); i++) {
					JSONObject playerDataItem = playerData.getJSONObject(i);
					String playerId = playerDataItem.getString("id");
					JSONObject appearance = playerDataItem.getJSONObject("appearance");

					// An absent or non-array key gives an empty list rather than an exception.
					ArrayList<String> headTopNames = launcher.readStringList(appearance, "headTop");
					ArrayList<String> bodyNames = launcher.readStringList(appearance, "body");
					ArrayList<String> headNames = launcher.readStringList(appearance, "head");
					ArrayList<String> eyeNames = launcher.readStringList(appearance, "eye");
					ArrayList<String> topWearNames = launcher.readStringList(appearance, "topWear");
					ArrayList<String> legWearNames = launcher.readStringList(appearance, "legWear");
					// Each call gets a fresh array because readColour overwrites the one it is
					// given. For example, [0.2, 0.4] becomes [0.2, 0.4, 0.0], since readFloat
					// returns 0 for the missing third index.
					float[] colour1 = launcher.readColour(new float[] { 1.0f, 1.0f, 1.0f }, appearance, "colour1");
					float[] colour2 = launcher.readColour(new float[] { 1.0f, 1.0f, 1.0f }, appearance, "colour2");
					float[] colour3 = launcher.readColour(new float[] { 1.0f, 1.0f, 1.0f }, appearance, "colour3");
					float[] skin = launcher.readColour(new float[] { 0.7f, 0.6f, 0.5f }, appearance, "skin");
					float[] eyeColour = launcher.readColour(new float[] { 0.5f, 0.4f, 0.1f }, appearance, "eyeColour");

					Map<String, float[]> extraColours = new HashMap<>();

					if (appearance.has("exColour")) {
						JSONObject appearanceExtraColours = appearance.getJSONObject("exColour");
						Iterator<String> iterator = appearanceExtraColours.keys();
						while (iterator.hasNext()) {
							String key = iterator.next();
							// Every key under exColour is kept, and a value that is not an array
							// keeps the default triple.
							float[] exColour = launcher.readColour(new float[] { 1.0f, 0.0f, 1.0f }, appearanceExtraColours, key);
							extraColours.put(key, exColour);
						}
					}

					game.setPlayerCostume(i, headTopNames, colour1, colour2, colour3, skin, bodyNames, headNames, eyeNames, topWearNames, legWearNames, eyeColour,
							extraColours);
				}

				JSONArray stadiumData = theGameData.getJSONArray("stadiumData");
				// Only the first stadium entry is used.
				JSONObject stadiumDataItem = stadiumData.getJSONObject(0);
				JSONObject stadiumAppearance = stadiumDataItem.getJSONObject("appearance");
				stadiumGroup = stadiumAppearance.getString("group");
				// getDouble keeps the fraction, so a camHeight of 2.7 stays 2.7.
				camHeight = (float) stadiumAppearance.getDouble("camHeight");
				camDist = (float) stadiumAppearance.getDouble("camDist");

				// setStadium takes the distance before the height, the reverse of the order they
				// are read.
				game.setStadium(stadiumGroup, camDist, camHeight);
				game.setPaused(false);
			}
			catch (JSONException e) {
			}
		}

		@JavascriptInterface
		public void playMusic(String name) {
			// Repeating the current music name does not restart it from the beginning.
			if (name.equals(launcher.currentMusic)) {
				return; // no need to start it again
			}
			else {
				// For example, with "main-theme" playing, "slide" plays over it and currentMusic
				// stays unchanged, while "usa-theme" pauses every playing sound and becomes
				// currentMusic.
				if (!launcher.isSoundEffect(name)) {
					stopMusic(null);
					launcher.currentMusic = name;
				}

				launcher.currentSound = launcher.sounds.get(name);
				// Each start rewinds to the beginning, since pausing keeps the old position.
				launcher.currentSound.seekTo(0);
				launcher.currentSound.play();
			}
		}

		@JavascriptInterface
		public void setPaused(boolean isPaused) {
			if (isPaused) {
				// Only the game's event sounds are affected; the music players keep their state.
				stopAllSounds("soundFX");
			}
			else {
				startAllSounds("soundFX");
			}

			game.setPaused(isPaused);
		}

		@JavascriptInterface
		public void startAllSounds(String soundFX) {
			// allowSounds clears the queue's stop flag and silenceSounds sets it, so this lets the
			// game's sounds play and stopAllSounds silences them.
			if ("soundFX".equals(soundFX)) {
				game.allowSounds();
			}
		}

		@JavascriptInterface
		public void stopAllSounds(String ident) {
			// Any ident other than "soundFX" pauses all the music players instead.
			if ("soundFX".equals(ident)) {
				game.silenceSounds();
			}
			else {
				stopMusic(null);
			}
		}

		@JavascriptInterface
		public void stopMusic(String name) {
			// Cleared in both branches, so onResume restarts nothing until playMusic names a new
			// track.
			launcher.currentMusic = "";

			if (name != null) {
				launcher.currentSound = launcher.sounds.get(name);

				if (launcher.currentSound.isPlaying()) {
					launcher.sounds.get(name).pause();
				}
			}
			else {
				for (String key : launcher.sounds.keySet()) {
					launcher.currentSound = launcher.sounds.get(key);

					if (launcher.currentSound.isPlaying()) {
						launcher.currentSound.pause();
					}
				}
			}
		}

		@JavascriptInterface
		public String store(String key) {
			// Gives "" for a key that was never stored.
			return prefs.getString(key, "");
		}

		@JavascriptInterface
		public String store(String key, String value, boolean getAsJSONString) {
			// A non-null value is written synchronously with commit and returned unchanged; a null
			// value turns the call into a read.
			if (value != null) {
				SharedPreferences.Editor edit = prefs.edit();

				edit.putString(key, value);

				edit.commit();
			}
			else {
				value = prefs.getString(key, "");
			}

			return value;
		}

		@JavascriptInterface
		public void store() {
			// Commits an empty edit, so nothing new is written.
			prefs.edit().commit();
		}

		@SuppressLint({
				"SetJavaScriptEnabled"
		})
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The other bridge methods use this cached launcher, so they rely on this view having
			// been created first.
			launcher = getLauncher();

			// Creation of the WebView
			webView = new WebView(this.getActivity());

			webView.setBackgroundColor(Color.TRANSPARENT);

			// Page script reaches this fragment's @JavascriptInterface methods as the global
			// tujoGdxGame.
			webView.addJavascriptInterface(this, "tujoGdxGame");
			webView.setWebViewClient(new WebViewClient());
			webView.setBackgroundColor(0);
			webView.getSettings().setJavaScriptEnabled(true);
			// Remote debugging of WebView contents needs API 19 or higher.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				WebView.setWebContentsDebuggingEnabled(true);
			}

			// The saved state holds the web history that the activity's onSaveInstanceState had this
			// fragment save. Otherwise the stored location becomes the URL fragment, or "index.html#"
			// when none is stored.
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			}
			else {
				String assetURL = "file:///android_asset/app/index.html#";
				assetURL += FragmentLauncher.getLocation("location");
				webView.loadUrl(assetURL);
			}

			// Polls once a second until the game has loaded, then removes the splash
			loadingTimer = new CountDownTimer(60000, 1000) {
				public void onTick(long millisUntilFinished) {
					if (!game.loading) {
						// Removes whatever fragment holds the splash container, then tells the
						// page that loading has finished.
						Fragment fragment = launcher.getSupportFragmentManager().findFragmentById(R.id.web_view_loading);
						FragmentTransaction transaction = launcher.getSupportFragmentManager().beginTransaction();
						transaction.remove(fragment);
						transaction.commit();
						webView.loadUrl("javascript:tUI.setIsLoaded(true, true)");
						cancel();
					}
				}

				public void onFinish() {
					start();
				}
			}.start();

			return webView;
		}

		@JavascriptInterface
		public void triggerSound(String name) {
			// Names with an audio file go through playMusic, so effects and music share its rules;
			// any other name is queued as a game event.
			if (launcher.soundFiles.containsKey(name)) {
				playMusic(name);
			}
			else {
				game.queueEvent(name);
			}
		}

		@JavascriptInterface
		public void updateMatch(int i) {
			game.selectPlayer(i);
		}

		@JavascriptInterface
		public void updateRallyLength(String rallyLength) {
			game.showRally(rallyLength);
		}

		@JavascriptInterface
		public void updateShotSpeed(String mphResult) {
			game.showSpeed(mphResult);
		}

		@JavascriptInterface
		public void updateSpeedIn(String mphResult) {
			game.showMph(mphResult);
		}

		@JavascriptInterface
		public void updateWorld(boolean netDetected, float hitImpactSpeed, boolean ballIn, float[] ballPosition,
				float[] ballScreenPos, int playerCount, float playerPosX, int lastPlayerTouched, float p1PosX,
				float p2PosX, float[] playerPos, boolean lifting, float liftAngle, float[] rotationData,
				float[] colour1Data, float[] colour2Data, float[] colour3Data, float[] skinData, int pointWinner,
				float streamerPos, int fadingStreamerCount, float speedIn, float crowdGoWild, float[] ballPath,
				boolean canHit, float restingBallZ, float[] defaultPlayerPos, float[] underBallPos,
				float[] targetPos, float[] targetPos1) {
			// Passes the values on in order. skinData has no place in applyNetworkState and is not passed.
			game.applyNetworkState(netDetected, hitImpactSpeed, ballIn, ballPosition, ballScreenPos, playerCount,
					playerPosX, lastPlayerTouched, p1PosX, p2PosX, playerPos, lifting, liftAngle, rotationData,
					colour1Data, colour2Data, colour3Data, pointWinner, streamerPos, fadingStreamerCount,
					speedIn, crowdGoWild, ballPath, canHit, restingBallZ, defaultPlayerPos, underBallPos, targetPos,
					targetPos1);
		}
	}

	/**
	 * Fills the given array in place and returns that same array. A missing or non-array key
	 * leaves all three defaults unchanged, while elements beyond the first three are ignored.
	 */
	public float[] readColour(float[] defaults, JSONObject t, String id) {

		try {
			JSONArray colourData = t.getJSONArray(id);

			for (int i = 0; i < 3; i++) {
				defaults[i] = readFloat(colourData, i);
			}
		}
		catch (JSONException e) {

		}

		return defaults;
	}

	/**
	 * Gives 0 when the index is out of range or the element is not numeric, for example "abc".
	 */
	public float readFloat(JSONArray ary, int i) {
		double defaultVal = 0;

		try {
			defaultVal = ary.getDouble(i);
		}
		catch (JSONException e) {

		}

		return (float) defaultVal;
	}

	/**
	 * The lookup failure is caught so that a missing key yields an empty list; the declared
	 * exception comes from getString.
	 */
	public ArrayList<String> readStringList(JSONObject appData, String id) throws JSONException {
		JSONArray data = null;
		ArrayList<String> result = new ArrayList<String>();

		try {
			data = appData.getJSONArray(id);
		}
		catch (JSONException e) {
		}

		if (data != null) {
			for (int i = 0; i < data.length(); i++) {
				result.add(data.getString(i));
			}
		}

		return result;
	}

	/**
	 * Reads the "location" field of the JSON stored under "game", for example {"location":"shop"}
	 * gives "shop", and returns "" if either is absent or unparsable.
	 */
	public static String getLocation(String key) {
		String location = "";
		try {
			JSONObject result;
			String gameStr = prefs.getString("game", "");
			result = new JSONObject(gameStr);
			location = result.getString("location");
		}
		catch (JSONException e) { // Intentionally do nothing on error
		}
		return location;
	}

	public void closeApp() {
		// Finishes the activity and also removes its task from the recent-apps list.
		finishAndRemoveTask();
	}

	private boolean isSoundEffect(String name) {
		boolean result = false;

		// The scan continues after a match; the result only records whether any entry equals name.
		for (String sound : soundEffectNames) {
			if (sound.equals(name)) {
				result = true;
			}
		}

		return result;
	}

	@Override
	public void onBackPressed() {
		// Back presses never reach the default handling, which would finish the activity.
		webFragment.goBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.g = 2;

		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		setContentView(R.layout.activity_main);

		prefs = getSharedPreferences("SSTennis", Context.MODE_PRIVATE);

		loadSounds();

		SplashFragment splashFragment = new SplashFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.web_view_loading, splashFragment);
		transaction.commit();

		GameFragment gameFragment = new GameFragment();
		webFragment = new WebBridgeFragment();
		
		// The game and the web UI are committed together in one transaction.
		FragmentTransaction webFragTransaction = getSupportFragmentManager().beginTransaction();
		webFragTransaction.replace(R.id.game_container, gameFragment);
		webFragTransaction.replace(R.id.web_view_container, webFragment);
		webFragTransaction.commit();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The splash poll and the media players must not outlive this activity.
		webFragment.loadingTimer.cancel();
		// Releases both the current and the chained MediaPlayer of every sound.
		for (LoopingSound sound : sounds.values()) {
			sound.release();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pauses keep their position. onResume resumes the current music.
		for (String key : sounds.keySet()) {
			if (sounds.get(key).isPlaying()) {
				sounds.get(key).pause();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		for (String key : sounds.keySet()) {
			// Only the current music resumes, from where onPause left it; effects stay paused.
			if (key.equals(currentMusic)) {
				sounds.get(key).play();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		webFragment.onSaveInstanceState(outState);
	}

	/**
	 * Files live under assets/app/audio, and loop is the opposite of isSoundEffect. An IOException
	 * ends the whole loop, so sounds not yet reached stay out of the map, and HashMap order
	 * decides which ones those are.
	 */
	public void loadSounds() {
		try {
			soundFiles = new HashMap<>();
			soundFiles.put("main-theme", "vr-funky-baseline-2c.ogg");
			soundFiles.put("usa-theme", "vr-interballactic-2.ogg");
			soundFiles.put("slide", "chopped/slide.mp3");
			soundFiles.put("unlock-player", "game-sound-1.ogg");
			soundFiles.put("unlock-stadium", "game-sound-2.ogg");
			soundFiles.put("upgrade-success", "game-sound-3.ogg");
			soundFiles.put("explosion", "chopped/explosion.mp3");

			soundEffectNames = new String[] { "slide", "explosion", "unlock-player", "unlock-stadium",
					"upgrade-success", "upgrade-failed" };

			for (String key : soundFiles.keySet()) {
				String value = soundFiles.get(key);
				AssetFileDescriptor descriptor = getAssets().openFd("app/audio/" + value);
				boolean loop = !isSoundEffect(key);
				sounds.put(key, LoopingSound.create(descriptor, loop));
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
}
