package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the fragment library's transaction: replace(id, fragment) replaces what that
 * container shows, remove(fragment) removes it, commit() runs the steps in order.
 */
public class FragmentTransaction {
	private final FragmentManager manager;
	private final List<Runnable> steps = new ArrayList<>();

	FragmentTransaction(FragmentManager manager) {
		this.manager = manager;
	}

	public FragmentTransaction replace(int containerId, Fragment fragment) {
		steps.add(() -> manager.replace(containerId, fragment));
		return this;
	}

	public FragmentTransaction remove(Fragment fragment) {
		steps.add(() -> manager.remove(fragment));
		return this;
	}

	public void commit() {
		for (Runnable step : steps) {
			step.run();
		}
		steps.clear();
	}
}
