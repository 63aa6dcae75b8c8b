package unnamed;

/**
 * Starts the lifecycle it is given.
 */
public class LifecycleStarter implements LifecycleListener {
    /**
     * Calls onStart as soon as it is attached, without waiting for another event.
     */
    @Override
    public void onAttached(Lifecycle lifecycle) {
        lifecycle.onStart();
    }
}
