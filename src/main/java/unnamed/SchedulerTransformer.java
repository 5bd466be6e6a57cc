package unnamed;

/**
 * Passes items through with the element type unchanged; only the threads they run on and the
 * composed ResultComposer step are added.
 */
public class SchedulerTransformer<T> implements EventStream.Transformer<T, T> {
    public static SchedulerTransformer getInstance() {
        return SchedulerTransformer.InstanceHolder.getInstance();
    }

    private SchedulerTransformer() {
    }

    @Override
    public EventStream<T> apply(EventStream<T> upstream) {
        // Both the subscription upstream and the delivery downstream use the same WorkSchedulers
        // instance, and ResultComposer is applied after that.
        return upstream.subscribeOn(WorkSchedulers.getInstance())
                .observeOn(WorkSchedulers.getInstance())
                .compose(ResultComposer.getInstance());
    }

    static class InstanceHolder {
        private static SchedulerTransformer instance;

        // The cached instance is never stored, so each call builds a new transformer.
        private static SchedulerTransformer getInstance() {
            return instance == null ? new SchedulerTransformer() : instance;
        }
    }
}
