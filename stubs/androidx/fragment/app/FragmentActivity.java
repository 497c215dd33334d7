package androidx.fragment.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the fragment library's FragmentActivity: getSupportFragmentManager() gives its
 * fragment manager, which keeps the Bundle given to onCreate for the fragments' views, and resume,
 * pause and destroy are passed on to the fragments shown.
 */
public class FragmentActivity extends Activity {
	private final FragmentManager fragments = new FragmentManager(this);

	public FragmentManager getSupportFragmentManager() {
		return fragments;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragments.savedState = savedInstanceState;
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (Fragment fragment : fragments.shown()) {
			fragment.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (Fragment fragment : fragments.shown()) {
			fragment.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		for (Fragment fragment : fragments.shown()) {
			fragment.onDestroy();
		}
		super.onDestroy();
	}
}
