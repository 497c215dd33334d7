package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the fragment library's transaction: j(id, fragment) replaces what that container
 * shows, i(fragment) removes it, e() commits the steps in order.
 */
public class s {
	private final FragmentManager manager;
	private final List<Runnable> steps = new ArrayList<>();

	s(FragmentManager manager) {
		this.manager = manager;
	}

	public s j(int containerId, Fragment fragment) {
		steps.add(() -> manager.replace(containerId, fragment));
		return this;
	}

	public s i(Fragment fragment) {
		steps.add(() -> manager.remove(fragment));
		return this;
	}

	public void e() {
		for (Runnable step : steps) {
			step.run();
		}
		steps.clear();
	}
}
