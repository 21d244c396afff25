/*
 * Process-wide singleton that maps each item class to a loader class, hands out loaders and pools
 * LoadRequest objects. A type registered with a concurrency above zero gets that many loaders up
 * front in a shared idle list. takeLoader blocks until one of the right class is idle, and
 * returnLoader puts it back and wakes the waiters. Other types get a new loader on every
 * takeLoader, and returnLoader drops them. registrations, idleLoaders and requestPool each have
 * their own lock.
 */
package org.quarenix.cuiframework.cache;

import org.quarenix.cuiframework.cache2.AppIconItem;
import org.quarenix.cuiframework.cache2.ContentUriItem;
import org.quarenix.cuiframework.cache2.ImageFileItem;
import org.quarenix.cuiframework.cache2.ResourceItem;
import org.quarenix.cuiframework.cache2.UriItem;
import org.quarenix.cuiframework.cache2.WebItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LoaderManager {
    private static volatile LoaderManager instance = null;
    /**
     * Stack of up to 20 requests. requestPoolSize counts the filled slots from index 0 and is
     * guarded by this array's lock.
     */
    private final LoadRequest[] requestPool;
    private int requestPoolSize = 0;
    private static final int REQUEST_POOL_SIZE = 20;

    /**
     * Searched in order: takeLoader matches by request class and returnLoader by loader class,
     * each taking the first match.
     */
    private List registrations;
    /**
     * Pooled loaders not in use. Its monitor is also what takeLoader waits on.
     */
    private List idleLoaders;

    private LoaderManager() {
        requestPool = new LoadRequest[REQUEST_POOL_SIZE];
        requestPoolSize = 0;
        registrations = new ArrayList();
        idleLoaders = new ArrayList();

        // a concurrency above 0 keeps that many pooled loaders of the type
        register(ImageFileItem.class, FileBitmapTask.class);
        // WebItem gets one pooled loader, so takeLoader callers for web pages get it one at a
        // time. ResourceItem gets three.
        register(WebItem.class, WebPageBitmapTask.class, 1);
        register(ResourceItem.class, ResourceBitmapTask.class, 3);
        register(UriItem.class, UrlBitmapTask.class);
        register(AppIconItem.class, AppIconHandler.class);
        register(ContentUriItem.class, ContentImageHandler.class);
    }

    /**
     * Double-checked locking on a volatile field, so another thread sees only a fully built
     * instance.
     */
    public static LoaderManager getInstance() {
        if (instance == null) {
            synchronized (LoaderManager.class) {
                if (instance == null) {
                    instance = new LoaderManager();
                }
            }
        }
        return instance;
    }

    private void register (
        Class aRequestType, 
        Class aLoaderType) {
        register(aRequestType, aLoaderType, 0);
    }

    /**
     * Builds aConcurrency loaders for the pool. A class that cannot be instantiated is skipped, so
     * the pool may end up smaller, and notifyAll wakes any takeLoader already waiting.
     */
    private void register (
        Class aRequestType, 
        Class aLoaderType,
        int aConcurrency) {

        LoaderRegistration registration = new LoaderRegistration();
        registration.requestType = aRequestType;
        registration.loaderType = aLoaderType;
        registration.concurrency = aConcurrency;

        synchronized (registrations) {
            registrations.add(registration);
        }

        synchronized (idleLoaders) {
            for (int i = 0; i < aConcurrency; ++i) {
                BitmapTask loader = createLoader(aLoaderType);
                if (loader != null) {
                    idleLoaders.add(loader);
                }
            }
            idleLoaders.notifyAll();
        } 
    }

    /**
     * Uses the no-argument constructor. It returns null only for IllegalAccessException and
     * InstantiationException.
     */
    private BitmapTask createLoader(Class aLoaderType) {
        BitmapTask loader = null;
        try {
            loader = (BitmapTask)aLoaderType.newInstance();
        } catch (IllegalAccessException ex) {
        } catch (InstantiationException ex) {
        }
        return loader;
    }

    /**
     * Request classes must match exactly, so a subclass of a registered item class finds nothing.
     * The result is null for an unregistered class, or for a pooled one when the waiting thread is
     * interrupted.
     */
    public BitmapTask takeLoader(Class aRequestType) {
        BitmapTask loader = null;

        LoaderRegistration registration = null;
        synchronized (registrations) {
            int size = registrations.size();
            for (int i = 0; i < size; ++i) {
                registration = (LoaderRegistration)registrations.get(i);
                if (registration.requestType == aRequestType) {
                    break;
                }

                // Reset so that a search with no match leaves null instead of the last entry
                // tried.
                registration = null;
            }
        }

        if (registration != null) {
            if (registration.concurrency > 0) {
                // pooled loader: wait until one of the matching type is idle
                synchronized (idleLoaders) {
                    while (loader == null) {
                        int size = idleLoaders.size();

                        for (int i = 0; i < size; ++i) {
                            // Compared by exact class, since the idle list holds loaders of every
                            // pooled type.
                            if (idleLoaders.get(i).getClass() == registration.loaderType) {
                                loader = (BitmapTask)idleLoaders.remove(i);
                                break;
                            }
                        }

                        if (loader == null) {
                            try {
                                // Releases the list lock until register or returnLoader calls
                                // notifyAll. The loop then scans again, because another waiter may
                                // have taken the loader first.
                                idleLoaders.wait();
                            } catch (InterruptedException ex) {
                                // Restores the interrupt status cleared by the exception and gives
                                // up with a null loader.
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                    }
                }
            }
            else {
                loader = createLoader(registration.loaderType);
            }
        }

        return loader;
    }

    /**
     * Resets and stores the request only while fewer than 20 are pooled. Past that the request is
     * not kept.
     */
    public void recycleRequest(LoadRequest aRequest) {

        synchronized (requestPool) {
            if (requestPoolSize < REQUEST_POOL_SIZE) {
                aRequest.reset();
                requestPool[requestPoolSize] = aRequest;
                requestPoolSize++;
            }
        }
    }

    /**
     * A loader whose class has an unpooled registration, or none after shutdown, is not kept.
     * Returning the same loader twice leaves two entries.
     */
    public void returnLoader(BitmapTask aLoader) {
        boolean managed = false;

        synchronized (registrations) {
            for (Iterator iterator = registrations.iterator(); iterator.hasNext();) {
                LoaderRegistration registration = (LoaderRegistration)iterator.next();
                if (registration.loaderType == aLoader.getClass()) {
                    managed = registration.concurrency > 0;
                    break;
                }
            }
        }

        if (managed) {
            synchronized (idleLoaders) {
                idleLoaders.add(aLoader);
                idleLoaders.notifyAll();
            }
        }
    }

    /**
     * Resets only idle loaders; the lists are emptied under their locks, so loaders still out are
     * dropped on return and later takeLoader calls find no registration.
     */
    public void shutdown() {
        synchronized (idleLoaders) {
            for (int i = idleLoaders.size() - 1; i >= 0; --i) {
                BitmapTask loader = (BitmapTask)idleLoaders.get(i);
                loader.reset();
            }

            idleLoaders.clear();
        }
        synchronized (registrations) {
            registrations.clear();
        }
        // The next getInstance call builds a new manager with fresh registrations and pools.
        instance = null;
    }

    /**
     * Pops the most recently recycled request, which was reset when stored, or makes a new one
     * when the pool is empty.
     */
    public LoadRequest obtainRequest() {
        LoadRequest request = null;

        synchronized (requestPool) {
            if (requestPoolSize > 0 ) {
                request = requestPool[requestPoolSize - 1];
                requestPoolSize--;
            }
        }

        if (request == null) {
            request = new LoadRequest();
        }

        return request;
    }
}
