/*
 * Lets callers receive Activity lifecycle events by subclassing ActivityCallback and overriding
 * only the events they care about. The helper takes the Application from any Context. On API 14
 * and up it creates a CallbackRegistry. For each ActivityCallback, the registry builds a platform
 * ActivityLifecycleCallbacks adapter, registers it with the Application and keeps it in a set.
 * unregister hands every stored adapter back to the Application in one pass. Below API 14 there is
 * no registry, so register returns false and unregister does nothing.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class ActivityLifecycleHelper {
    private final Application application;
    private CallbackRegistry registry;

    public ActivityLifecycleHelper(Context context) {
        // The cast requires the application context to be an Application; any other type throws
        // ClassCastException here.
        this.application = (Application) context.getApplicationContext();

        // Application lifecycle callbacks exist only from API 14. Leaving registry null on older
        // versions turns both public methods into no-ops.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            registry = new CallbackRegistry(application);
        }
    }

    public boolean register(ActivityCallback callback) {
        // False means no registry exists (old API) or the registry holds a null Application.
        return registry != null && registry.register(callback);
    }

    public void unregister() {
        if (registry != null) {
            registry.unregisterAll();
        }
    }

    static class CallbackRegistry {
        /**
         * Holds the exact adapter instances given to the Application, since unregistering needs
         * the same objects. Anonymous adapters use identity equality, so registering one
         * ActivityCallback twice stores two adapters, and both forward every event.
         */
        private final Set<Application.ActivityLifecycleCallbacks> callbacks =
                new HashSet<>();

        private final Application application;

        CallbackRegistry(Application application) {
            this.application = application;
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private void unregisterAll() {
            // Walks every adapter this registry has registered and removes each from the
            // Application.
            for (Application.ActivityLifecycleCallbacks callback : callbacks) {
                application.unregisterActivityLifecycleCallbacks(callback);
            }
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private boolean register(final ActivityCallback callback) {
            if (application != null) {
                // Each platform event is forwarded unchanged, with the same arguments, to the
                // matching method of the caller's ActivityCallback.
                Application.ActivityLifecycleCallbacks activityLifecycleCallbacks =
                        new Application.ActivityLifecycleCallbacks() {
                            @Override
                            public void onActivityStarted(Activity activity) {
                                callback.onActivityStarted(activity);
                            }

                            @Override
                            public void onActivityResumed(Activity activity) {
                                callback.onActivityResumed(activity);
                            }

                            @Override
                            public void onActivityDestroyed(Activity activity) {
                                callback.onActivityDestroyed(activity);
                            }

                            @Override
                            public void onActivityPaused(Activity activity) {
                                callback.onActivityPaused(activity);
                            }

                            @Override
                            public void onActivityStopped(Activity activity) {
                                callback.onActivityStopped(activity);
                            }

                            @Override
                            public void onActivityCreated(Activity activity,
                                                          Bundle bundle) {
                                callback.onActivityCreated(activity, bundle);
                            }

                            @Override
                            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                                callback.onActivitySaveInstanceState(activity, outState);

                            }
                        };

                // The adapter is registered with the Application before it is recorded. If
                // registration throws, the set stays unchanged.
                application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
                callbacks.add(activityLifecycleCallbacks);
                return true;
            }

            return false;
        }
    }

    /**
     * Every method is an empty no-op, so a subclass overrides only the events it needs and ignores
     * the rest.
     */
    public static abstract class ActivityCallback {
        public void onActivityStarted(Activity activity) {
        }

        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    }
}
