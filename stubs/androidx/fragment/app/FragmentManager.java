package androidx.fragment.app;

import android.os.Bundle;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the fragment library's manager: findFragmentById(id) gives the fragment shown in
 * that container, beginTransaction() a new transaction. A fragment's view goes into its container
 * view when it is shown and out of it when it is removed.
 */
public class FragmentManager {
	private final FragmentActivity activity;
	private final Map<Integer, Fragment> containers = new LinkedHashMap<>();
	Bundle savedState;

	FragmentManager(FragmentActivity activity) {
		this.activity = activity;
	}

	public Fragment findFragmentById(int containerId) {
		return containers.get(containerId);
	}

	public FragmentTransaction beginTransaction() {
		return new FragmentTransaction(this);
	}

	List<Fragment> shown() {
		return new ArrayList<>(containers.values());
	}

	void replace(int containerId, Fragment fragment) {
		remove(containers.get(containerId));
		ViewGroup container = activity.findViewById(containerId);
		fragment.activity = activity;
		fragment.view = fragment.onCreateView(activity.getLayoutInflater(), container, savedState);
		if (fragment.view != null) {
			container.addView(fragment.view);
		}
		containers.put(containerId, fragment);
	}

	void remove(Fragment fragment) {
		for (Map.Entry<Integer, Fragment> entry : containers.entrySet()) {
			if (entry.getValue() == fragment) {
				ViewGroup container = activity.findViewById(entry.getKey());
				container.removeView(fragment.view);
				containers.remove(entry.getKey());
				return;
			}
		}
	}
}
