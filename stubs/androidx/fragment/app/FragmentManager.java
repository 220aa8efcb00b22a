// Stand-in for androidx.fragment's FragmentManager (see Fragment.java): holds the fragments of one activity, by the id
// of the view that contains them, and moves them with the activity.
package androidx.fragment.app;

import android.view.ViewGroup;
import androidx.lifecycle.Lifecycle;
import java.util.LinkedHashMap;
import java.util.Map;

public class FragmentManager {
    private final FragmentActivity host;
    private final Map<Integer, Fragment> fragments = new LinkedHashMap<>();
    private Lifecycle.State state = Lifecycle.State.CREATED;

    FragmentManager(FragmentActivity host) {
        this.host = host;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    void replace(int containerViewId, Fragment fragment) {
        Fragment old = fragments.put(containerViewId, fragment);
        if (old != null) {
            old.moveTo(Lifecycle.State.DESTROYED);
        }
        fragment.attach(host, (ViewGroup) host.findViewById(containerViewId));
        fragment.moveTo(state);
    }

    void moveTo(Lifecycle.State target) {
        state = target;
        for (Fragment fragment : fragments.values()) {
            fragment.moveTo(target);
        }
    }
}
