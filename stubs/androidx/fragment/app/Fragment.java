package androidx.fragment.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the fragment library's Fragment, under the names the app calls: r() and z() give
 * the host activity, L0 is the save-state hook. The manager sets the host and calls onCreateView
 * when a transaction puts the fragment into its container; the host activity passes on resume,
 * pause and destroy.
 */
public class Fragment {
	c activity;
	View view;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	public c r() {
		return activity;
	}

	public c z() {
		if (activity == null) {
			throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
		}
		return activity;
	}

	public void L0(Bundle outState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
