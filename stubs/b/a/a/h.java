package b.a.a;

import android.content.res.AssetManager;

import b.a.a.o.b_2;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the engine's statics, set by the engine's fragment (b.a.a.p.a.i) once its view is
 * laid out: b graphics, c audio, d input, e files (the app's assets), f GL. Nothing is drawn or
 * played here.
 */
public final class h {
	public static Graphics b;
	public static Audio c;
	public static Input d;
	public static Files e;
	public static GL f;

	private h() {
	}

	/** a() width, c() height, d() frames per second, i() the last frame's time, e() the buffer format. */
	public static class Graphics {
		public int width, height, fps;
		public float delta;
		private final BufferFormat format = new BufferFormat();

		public int a() {
			return width;
		}

		public int c() {
			return height;
		}

		public int d() {
			return fps;
		}

		public float i() {
			return delta;
		}

		public BufferFormat e() {
			return format;
		}
	}

	/** h: whether coverage sampling is in use (never, here). */
	public static class BufferFormat {
		public boolean h;
	}

	/** j(file) makes a sound of an existing file. */
	public static class Audio {
		public b_2 j(FileHandle file) {
			try (InputStream in = file.read()) {
				return new b_2(file.path);
			}
			catch (IOException ex) {
				throw new IllegalArgumentException("Couldn't load sound " + file.path, ex);
			}
		}
	}

	/** c(processor) registers the input processor that key and touch events go to. */
	public static class Input {
		public d processor;

		public void c(d inputProcessor) {
			processor = inputProcessor;
		}
	}

	/** c(path) gives a file of the app's assets. */
	public static class Files {
		private final AssetManager assets;

		public Files(AssetManager assets) {
			this.assets = assets;
		}

		public FileHandle c(String path) {
			return new FileHandle(assets, path);
		}
	}

	public static class FileHandle {
		private final AssetManager assets;
		public final String path;

		FileHandle(AssetManager assets, String path) {
			this.assets = assets;
			this.path = path;
		}

		public InputStream read() throws IOException {
			return assets.open(path);
		}
	}

	/** y sets the clear colour, f0 clears (nothing to clear without a surface). */
	public static class GL {
		public void y(float red, float green, float blue, float alpha) {
		}

		public void f0(int mask) {
		}
	}
}
