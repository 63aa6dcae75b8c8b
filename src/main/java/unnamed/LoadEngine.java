package unnamed;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Routes load requests onto disk, network and default executors and tracks per-task keys and
 * per-key locks.
 */
public class LoadEngine
{

    public final LoadConfig config;

    public Executor diskExecutor;
    public Executor networkExecutor;
    public Executor defaultExecutor;

    /**
     * Synchronized because tasks and workers read and write it from different threads. Each task
     * id keeps one key, and putKey replaces it.
     */
    public final Map<Integer, String> keyByTaskId = Collections.synchronizedMap(new HashMap<Integer, String>());
    /**
     * Weak keys let an entry drop out once nothing else holds the key string, so a later getLock
     * may return a new lock.
     */
    public final Map<String, ReentrantLock> locks = new WeakHashMap<String, ReentrantLock>();

    public final AtomicBoolean started = new AtomicBoolean(false);
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    public final AtomicBoolean finished = new AtomicBoolean(false);

    public final Object lockObject = new Object();

    public LoadEngine(LoadConfig config)
    {
        this.config = config;
        diskExecutor = config.diskExecutor;
        networkExecutor = config.networkExecutor;
        // The default executor comes from the factory and is never replaced by refreshExecutors.
        defaultExecutor = ExecutorFactory.createDefaultExecutor();
    }

    public final Executor createExecutor()
    {
        return ExecutorFactory.createExecutor(config.threadPoolSize, config.threadPriority, config.processingType);
    }

    public void removeKey(Task2 task)
    {
        keyByTaskId.remove(task.getId());
    }

    public void execute(final Runnable runnable)
    {
        defaultExecutor.execute(runnable);
    }

    public void submit(final DiskRequest request)
    {
        defaultExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                File image = config.diskCache.get(request.getCacheKey());
                boolean isImageCachedOnDisk = image != null && image.exists();
                // Refreshing just before dispatch keeps requests off a pool that has been shut
                // down.
                refreshExecutors();
                if (isImageCachedOnDisk)
                {
                    networkExecutor.execute(request);
                } else
                {
                    diskExecutor.execute(request);
                }
            }
        });
    }

    public String getKey(Task2 task)
    {
        return keyByTaskId.get(task.getId());
    }

    public void putKey(Task2 task, String key)
    {
        keyByTaskId.put(task.getId(), key);
    }

    public ReentrantLock getLock(String key)
    {
        ReentrantLock lock = locks.get(key);
        if (lock == null)
        {
            lock = new ReentrantLock();
            locks.put(key, lock);
        }
        return lock;
    }

    public AtomicBoolean getStartedFlag()
    {
        return started;
    }

    public boolean isCancelled()
    {
        return cancelled.get();
    }

    public boolean isFinished()
    {
        return finished.get();
    }

    public Object getLockObject()
    {
        return lockObject;
    }

    public void postProcess(PostProcessRunnable processRunnable)
    {
        refreshExecutors();
        networkExecutor.execute(processRunnable);
    }

    // Recreates executors that were not supplied by the config once they have been shut down.
    public final void refreshExecutors()
    {
        // Executors not supplied by the config must be ExecutorService instances, or this cast
        // throws.
        if (!config.customDiskExecutor && ((ExecutorService) diskExecutor).isShutdown())
        {
            diskExecutor = createExecutor();
        }
        if (!config.customNetworkExecutor && ((ExecutorService) networkExecutor).isShutdown())
        {
            networkExecutor = createExecutor();
        }
    }
}
