package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import rx.Observable;
import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * Passes items through with the element type unchanged; only the threads they run on are set:
 * the work runs on the io threads and the items are delivered on the main thread.
 */
public class SchedulerTransformer<T> implements Observable.Transformer<T, T> {
    private static final Scheduler MAIN_THREAD = Schedulers.from(new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    });

    public static <T> SchedulerTransformer<T> getInstance() {
        return SchedulerTransformer.InstanceHolder.getInstance();
    }

    private SchedulerTransformer() {
    }

    @Override
    public Observable<T> call(Observable<T> upstream) {
        return upstream.subscribeOn(Schedulers.io())
                .observeOn(MAIN_THREAD);
    }

    static class InstanceHolder {
        private static SchedulerTransformer instance;

        // The cached instance is never stored, so each call builds a new transformer.
        private static SchedulerTransformer getInstance() {
            return instance == null ? new SchedulerTransformer() : instance;
        }
    }
}
