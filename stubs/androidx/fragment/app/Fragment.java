// Stand-in for androidx.fragment's Fragment (its AAR needs the generated R classes of a dozen AARs): the members the app
// calls. The FragmentManager of its host activity moves it through the lifecycle: created and its view made and added
// when it is committed, started/resumed/paused/stopped with the host, its view destroyed with the host.
package androidx.fragment.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Lifecycling;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class Fragment implements LifecycleOwner {
    private final Registry lifecycle = new Registry();
    private FragmentActivity activity;
    private ViewGroup container;
    private View view;

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onDestroyView() {
    }

    public final FragmentActivity getActivity() {
        return activity;
    }

    public final Context requireContext() {
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return activity;
    }

    public View getView() {
        return view;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    void attach(FragmentActivity host, ViewGroup parent) {
        activity = host;
        container = parent;
        onCreate(null);
        lifecycle.moveTo(Lifecycle.State.CREATED);
        view = onCreateView(host.getLayoutInflater(), parent, null);
        if (view != null) {
            parent.addView(view);
            onViewCreated(view, null);
        }
    }

    void moveTo(Lifecycle.State state) {
        if (state == Lifecycle.State.DESTROYED && view != null) {
            onDestroyView();
            container.removeView(view);
            view = null;
        }
        lifecycle.moveTo(state);
        if (state == Lifecycle.State.DESTROYED) {
            activity = null;
        }
    }

    /** The fragment's lifecycle: observers get each event between the old state and the new one. */
    private final class Registry extends Lifecycle {
        private final Map<LifecycleObserver, LifecycleEventObserver> observers = new LinkedHashMap<>();
        private volatile State state = State.INITIALIZED;

        @Override
        public void addObserver(LifecycleObserver observer) {
            LifecycleEventObserver eventObserver = Lifecycling.lifecycleEventObserver(observer);
            observers.put(observer, eventObserver);
            for (State at = State.INITIALIZED; at.compareTo(state) < 0; at = Event.upFrom(at).getTargetState()) {
                eventObserver.onStateChanged(Fragment.this, Event.upFrom(at));
            }
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            observers.remove(observer);
        }

        @Override
        public State getCurrentState() {
            return state;
        }

        void moveTo(State target) {
            while (state != target) {
                Event event = state.compareTo(target) < 0 ? Event.upFrom(state) : Event.downFrom(state);
                if (event == null) {
                    state = target;
                    return;
                }
                state = event.getTargetState();
                for (LifecycleEventObserver observer : new ArrayList<>(observers.values())) {
                    observer.onStateChanged(Fragment.this, event);
                }
            }
        }
    }
}
