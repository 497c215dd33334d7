/*
 * Stands in for the engine's Application in tests that have no GPU. The first non-empty layout of
 * the view from initializeForView puts this object and its helper classes into Gdx's statics and
 * creates the listener. A frame loop posted on the main looper then renders the listener, whereas
 * libGDX's real fragment drives it from a GLSurfaceView's render thread. The created and running
 * flags decide which lifecycle calls reach the listener. Nested helpers supply size and timing,
 * input routing, asset-backed internal files and sounds that count their plays.
 */
package com.badlogic.gdx.backends.android;

import android.content.res.AssetManager;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.backends.headless.mock.audio.MockSound;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Clipboard;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the engine's Android fragment (plain: there is no GPU and no sound output here, so
 * nothing is drawn or played). initializeForView(listener) gives a focusable view. Once that view
 * is laid out, the fragment is the engine's application: Gdx's statics are set (graphics of the
 * view's size, input, files from the app's assets, sounds that record their plays, a GL that draws
 * nothing), the listener is created and resized, then rendered about 60 times a second on the main
 * looper. Key and touch events on the view go to the input processor; pause, resume and dispose
 * follow the activity.
 */
public class AndroidFragmentApplication extends Fragment implements Application {
	/** The callbacks interface of the activity that hosts the fragment. */
	public interface Callbacks {
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private ApplicationListener listener;
	private ViewGraphics graphics;
	private Input input;
	private Files files;
	private Audio audio;
	private ApplicationLogger logger;
	private int logLevel = LOG_INFO;
	private boolean created, running;
	private long lastFrame, secondStart;
	private int frames;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			graphics.delta = (now - lastFrame) / 1000f;
			lastFrame = now;
			frames++;
			if (now - secondStart >= 1000) {
				graphics.fps = frames;
				frames = 0;
				secondStart = now;
			}
			listener.render();
			handler.postDelayed(this, 16);
		}
	};

	public View initializeForView(ApplicationListener applicationListener) {
		GdxNativesLoader.load();
		listener = applicationListener;
		View view = new View(getActivity());
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> laidOut(
				right - left, bottom - top));
		view.setOnKeyListener((v, keyCode, event) -> key(keyCode, event));
		view.setOnTouchListener((v, event) -> touch(event));
		return view;
	}

	private void laidOut(int width, int height) {
		if (width == 0 || height == 0) {
			return;
		}
		if (!created) {
			graphics = new ViewGraphics();
			graphics.width = width;
			graphics.height = height;
			input = new KeyInput();
			files = new AssetFiles(getActivity().getAssets());
			audio = new RecordingAudio();
			Gdx.app = this;
			Gdx.graphics = graphics;
			Gdx.input = input;
			Gdx.files = files;
			Gdx.audio = audio;
			Gdx.gl = Gdx.gl20 = noGpu();
			listener.create();
			created = true;
			listener.resize(width, height);
			start();
		}
		else if (width != graphics.width || height != graphics.height) {
			graphics.width = width;
			graphics.height = height;
			listener.resize(width, height);
		}
	}

	private void start() {
		running = true;
		lastFrame = secondStart = SystemClock.uptimeMillis();
		handler.postDelayed(frame, 16);
	}

	private void stop() {
		running = false;
		handler.removeCallbacks(frame);
	}

	private boolean key(int keyCode, KeyEvent event) {
		InputProcessor processor = created ? input.getInputProcessor() : null;
		if (processor == null || keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			processor.keyDown(keyCode);
			if (event.getUnicodeChar() != 0) {
				processor.keyTyped((char) event.getUnicodeChar());
			}
		}
		else if (event.getAction() == KeyEvent.ACTION_UP) {
			processor.keyUp(keyCode);
		}
		return true;
	}

	private boolean touch(MotionEvent event) {
		InputProcessor processor = created ? input.getInputProcessor() : null;
		if (processor == null) {
			return false;
		}
		int index = event.getActionIndex();
		int x = (int) event.getX(index), y = (int) event.getY(index), pointer = event.getPointerId(index);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				processor.touchDown(x, y, pointer, Input.Buttons.LEFT);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
				processor.touchUp(x, y, pointer, Input.Buttons.LEFT);
				break;
			case MotionEvent.ACTION_MOVE:
				for (int p = 0; p < event.getPointerCount(); p++) {
					processor.touchDragged((int) event.getX(p), (int) event.getY(p), event.getPointerId(p));
				}
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	public void onResume() {
		if (created && !running) {
			listener.resume();
			start();
		}
	}

	@Override
	public void onPause() {
		if (running) {
			stop();
			listener.pause();
		}
	}

	@Override
	public void onDestroy() {
		stop();
		if (created) {
			created = false;
			listener.dispose();
		}
	}

	@Override
	public ApplicationListener getApplicationListener() {
		return listener;
	}

	@Override
	public Graphics getGraphics() {
		return graphics;
	}

	@Override
	public Audio getAudio() {
		return audio;
	}

	@Override
	public Input getInput() {
		return input;
	}

	@Override
	public Files getFiles() {
		return files;
	}

	/** No network in this stand-in. */
	@Override
	public Net getNet() {
		return null;
	}

	@Override
	public void log(String tag, String message) {
		log(tag, message, null);
	}

	@Override
	public void log(String tag, String message, Throwable exception) {
		if (logLevel >= LOG_INFO) {
			Log.i(tag, message, exception);
		}
	}

	@Override
	public void error(String tag, String message) {
		error(tag, message, null);
	}

	@Override
	public void error(String tag, String message, Throwable exception) {
		if (logLevel >= LOG_ERROR) {
			Log.e(tag, message, exception);
		}
	}

	@Override
	public void debug(String tag, String message) {
		debug(tag, message, null);
	}

	@Override
	public void debug(String tag, String message, Throwable exception) {
		if (logLevel >= LOG_DEBUG) {
			Log.d(tag, message, exception);
		}
	}

	@Override
	public void setLogLevel(int logLevel) {
		this.logLevel = logLevel;
	}

	@Override
	public int getLogLevel() {
		return logLevel;
	}

	/** Kept for whoever asks; messages go to Android's log. */
	@Override
	public void setApplicationLogger(ApplicationLogger applicationLogger) {
		logger = applicationLogger;
	}

	@Override
	public ApplicationLogger getApplicationLogger() {
		return logger;
	}

	@Override
	public ApplicationType getType() {
		return ApplicationType.Android;
	}

	@Override
	public int getVersion() {
		return Build.VERSION.SDK_INT;
	}

	@Override
	public long getJavaHeap() {
		return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
	}

	@Override
	public long getNativeHeap() {
		return Debug.getNativeHeapAllocatedSize();
	}

	/** No engine preferences in this stand-in; the app keeps its own SharedPreferences. */
	@Override
	public Preferences getPreferences(String name) {
		return null;
	}

	/** No clipboard in this stand-in. */
	@Override
	public Clipboard getClipboard() {
		return null;
	}

	@Override
	public void postRunnable(Runnable runnable) {
		// The runnable runs on the main looper at its next turn, unlike libGDX, which queues it
		// for the render thread's next frame.
		handler.post(runnable);
	}

	@Override
	public void exit() {
		requireActivity().finish();
	}

	/** Lifecycle listeners are not kept in this stand-in. */
	@Override
	public void addLifecycleListener(LifecycleListener lifecycleListener) {
	}

	@Override
	public void removeLifecycleListener(LifecycleListener lifecycleListener) {
	}

	/** A GL that draws nothing: shaders compile and link, objects get handle 1, queries give 0. */
	private static GL20 noGpu() {
		return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] { GL20.class }, (gl, method, args) -> {
			switch (method.getName()) {
				case "glGetShaderiv":
				case "glGetProgramiv":
					int name = (Integer) args[1];
					((IntBuffer) args[2]).put(0, name == GL20.GL_COMPILE_STATUS || name == GL20.GL_LINK_STATUS ? 1 : 0);
					return null;
				case "glGetIntegerv":
					((IntBuffer) args[1]).put(0, 16);
					return null;
				case "glGetError":
					return GL20.GL_NO_ERROR;
				case "hashCode":
					return System.identityHashCode(gl);
				case "equals":
					return gl == args[0];
				default:
					Class<?> type = method.getReturnType();
					return type == int.class ? 1 : type == boolean.class ? false : type == float.class ? 0f : type == String.class ? "" : null;
			}
		});
	}

	/** The view's size, the time between frames and the frames of the last second. */
	private static class ViewGraphics extends MockGraphics {
		private final BufferFormat format = new BufferFormat(8, 8, 8, 8, 16, 0, 0, false);
		int width, height, fps;
		float delta;

		@Override
		public int getWidth() {
			return width;
		}

		@Override
		public int getHeight() {
			return height;
		}

		@Override
		public float getDeltaTime() {
			return delta;
		}

		@Override
		public int getFramesPerSecond() {
			return fps;
		}

		@Override
		public BufferFormat getBufferFormat() {
			return format;
		}
	}

	/** Keeps the input processor that key and touch events go to. */
	private static class KeyInput extends MockInput {
		private InputProcessor processor;

		@Override
		public void setInputProcessor(InputProcessor processor) {
			this.processor = processor;
		}

		@Override
		public InputProcessor getInputProcessor() {
			return processor;
		}
	}

	/** Internal files are the app's assets. */
	private static class AssetFiles implements Files {
		private final HeadlessFiles files = new HeadlessFiles();
		private final AssetManager assets;

		AssetFiles(AssetManager assets) {
			this.assets = assets;
		}

		@Override
		public FileHandle getFileHandle(String path, FileType type) {
			return type == FileType.Internal ? internal(path) : files.getFileHandle(path, type);
		}

		@Override
		public FileHandle classpath(String path) {
			return files.classpath(path);
		}

		@Override
		public FileHandle internal(String path) {
			return new FileHandle(path, FileType.Internal) {
				@Override
				public InputStream read() {
					try {
						return assets.open(path());
					}
					catch (IOException ex) {
						throw new GdxRuntimeException("Error reading file: " + path(), ex);
					}
				}
			};
		}

		@Override
		public FileHandle external(String path) {
			return files.external(path);
		}

		@Override
		public FileHandle absolute(String path) {
			return files.absolute(path);
		}

		@Override
		public FileHandle local(String path) {
			return files.local(path);
		}

		@Override
		public String getExternalStoragePath() {
			return files.getExternalStoragePath();
		}

		@Override
		public boolean isExternalStorageAvailable() {
			return files.isExternalStorageAvailable();
		}

		@Override
		public String getLocalStoragePath() {
			return files.getLocalStoragePath();
		}

		@Override
		public boolean isLocalStorageAvailable() {
			return files.isLocalStorageAvailable();
		}
	}

	/** Makes sounds of files that can be read. */
	private static class RecordingAudio extends MockAudio {
		@Override
		public Sound newSound(FileHandle file) {
			try (InputStream in = file.read()) {
				return new RecordedSound();
			}
			catch (IOException ex) {
				throw new GdxRuntimeException("Couldn't load sound " + file, ex);
			}
		}
	}

	/**
	 * A sound that records its plays: plays counts them, playing holds the plays not stopped with
	 * their volume and pitch.
	 */
	public static class RecordedSound extends MockSound {
		public int plays;
		public final Map<Long, float[]> playing = new LinkedHashMap<>();

		@Override
		public long play() {
			long id = ++plays;
			playing.put(id, new float[] { 1, 1 });
			return id;
		}

		@Override
		public void setVolume(long id, float volume) {
			if (playing.containsKey(id)) {
				playing.get(id)[0] = volume;
			}
		}

		@Override
		public void setPitch(long id, float pitch) {
			if (playing.containsKey(id)) {
				playing.get(id)[1] = pitch;
			}
		}

		@Override
		public void stop() {
			playing.clear();
		}
	}
}
