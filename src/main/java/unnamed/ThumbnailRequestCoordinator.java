package unnamed;

/**
 * A coordinator that runs a full sized request and a thumbnail request side by side and
 * considers itself complete if either of them completes.
 */
public class ThumbnailRequestCoordinator implements RequestCoordinator, Request {
    public Request fullRequest;
    public Request thumbnailRequest;
    public RequestCoordinator coordinator;

    public ThumbnailRequestCoordinator(RequestCoordinator coordinator) {
        this.coordinator = coordinator;
    }

    /**
     * Both requests must be set before any other method is called, because the others dereference
     * them without null checks.
     */
    public void setRequests(Request full, Request thumb) {
        this.fullRequest = full;
        this.thumbnailRequest = thumb;
    }

    /**
     * The thumbnail begins first. A request that is already running is not restarted.
     */
    public void begin() {
        if (!thumbnailRequest.isRunning()) {
            thumbnailRequest.begin();
        }

        if (!fullRequest.isRunning()) {
            fullRequest.begin();
        }
    }

    public void pause() {
        fullRequest.pause();
        thumbnailRequest.pause();
    }

    public void clear() {
        thumbnailRequest.clear();
        fullRequest.clear();
    }

    /**
     * Running and cancelled state follow only the full request. Completion and readiness accept
     * either request.
     */
    public boolean isRunning() {
        return fullRequest.isRunning();
    }

    public boolean isComplete() {
        return fullRequest.isComplete() || thumbnailRequest.isComplete();
    }

    public boolean isResourceReady() {
        return fullRequest.isResourceReady() || thumbnailRequest.isResourceReady();
    }

    public boolean isCancelled() {
        return fullRequest.isCancelled();
    }

    public void recycle() {
        fullRequest.recycle();
        thumbnailRequest.recycle();
    }

    @Override
    public boolean canNotifyCleared(Request request) {
        // Only the full request may report cleared. It may do so only while no resource is set
        // here or in the parent.
        return this.parentCanNotifyCleared() && request.equals(this.fullRequest) && !this.isAnyResourceSet();
    }

    @Override
    public boolean canSetImage(Request request) {
        // The full request may always set its image, subject to the parent. The thumbnail may set
        // its image only until the full request has a resource.
        return this.parentCanSetImage() && (request.equals(this.fullRequest) || !this.fullRequest.isResourceReady());
    }

    @Override
    public boolean isAnyResourceSet() {
        return this.parentIsAnyResourceSet() || this.isResourceReady();
    }

    public final boolean parentCanNotifyCleared() {
        return this.coordinator == null || this.coordinator.canNotifyCleared(this);
    }

    public final boolean parentCanSetImage() {
        return this.coordinator == null || this.coordinator.canSetImage(this);
    }

    /**
     * Without a parent, no resource counts as set above, and the two checks above allow the
     * action.
     */
    public final boolean parentIsAnyResourceSet() {
        return this.coordinator != null && this.coordinator.isAnyResourceSet();
    }

    /**
     * Thumbnail success is not passed upward. Full success is reported to the parent, and then a
     * thumbnail that has not finished is cleared.
     */
    public void onRequestSuccess(Request request) {
        if (request.equals(this.thumbnailRequest)) {
            return;
        }

        if (this.coordinator != null) {
            this.coordinator.onRequestSuccess(this);
        }

        if (!this.thumbnailRequest.isComplete()) {
            this.thumbnailRequest.clear();
        }

    }
}
