package androidx.fragment.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the fragment library's Fragment: getActivity() and requireActivity() give the
 * host activity, onSaveInstanceState is the save-state hook. The manager sets the host and calls
 * onCreateView when a transaction puts the fragment into its container; the host activity passes
 * on resume, pause and destroy.
 */
public class Fragment {
	FragmentActivity activity;
	View view;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	public FragmentActivity getActivity() {
		return activity;
	}

	public FragmentActivity requireActivity() {
		if (activity == null) {
			throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
		}
		return activity;
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
