package b.a.a.p.a;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import b.a.a.d;
import b.a.a.h;
import b.a.a.k;

/**
 * Stand-in for the engine's Android fragment (plain, nothing is drawn): K1(listener) gives a
 * focusable view. Once that view is laid out, the b.a.a.h statics are set (files read the app's
 * assets), the listener is created and resized, then rendered about 60 times a second on the main
 * looper. Key and touch events on the view go to the registered input processor; pause, resume
 * and dispose follow the activity.
 */
public class i extends Fragment {
	/** The callbacks interface of the activity that hosts the fragment. */
	public interface b_2 {
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private k listener;
	private h.Graphics graphics;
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
			listener.l();
			handler.postDelayed(this, 16);
		}
	};

	public View K1(k applicationListener) {
		listener = applicationListener;
		View view = new View(r());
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
			graphics = new h.Graphics();
			graphics.width = width;
			graphics.height = height;
			h.b = graphics;
			h.c = new h.Audio();
			h.d = new h.Input();
			h.e = new h.Files(r().getAssets());
			h.f = new h.GL();
			listener.k();
			created = true;
			listener.g(width, height);
			start();
		}
		else if (width != graphics.width || height != graphics.height) {
			graphics.width = width;
			graphics.height = height;
			listener.g(width, height);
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
		d input = created ? h.d.processor : null;
		if (input == null || keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			input.e(keyCode);
			if (event.getUnicodeChar() != 0) {
				input.d((char) event.getUnicodeChar());
			}
		}
		else if (event.getAction() == KeyEvent.ACTION_UP) {
			input.n(keyCode);
		}
		return true;
	}

	private boolean touch(MotionEvent event) {
		d input = created ? h.d.processor : null;
		if (input == null) {
			return false;
		}
		int index = event.getActionIndex();
		int x = (int) event.getX(index), y = (int) event.getY(index), pointer = event.getPointerId(index);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				input.f(x, y, pointer, 0);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
				input.i(x, y, pointer, 0);
				break;
			case MotionEvent.ACTION_MOVE:
				for (int p = 0; p < event.getPointerCount(); p++) {
					input.m((int) event.getX(p), (int) event.getY(p), event.getPointerId(p));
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
			listener.c();
			start();
		}
	}

	@Override
	public void onPause() {
		if (running) {
			stop();
			listener.b();
		}
	}

	@Override
	public void onDestroy() {
		stop();
		if (created) {
			created = false;
			listener.a();
		}
	}
}
