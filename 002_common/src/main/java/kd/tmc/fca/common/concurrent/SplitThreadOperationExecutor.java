package kd.tmc.fca.common.concurrent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Cuts the data into slices of batchSize, runs the operation on each slice and joins the results
 * in slice order. The slices run one after another on the calling thread.
 */
public class SplitThreadOperationExecutor<T, R> {

    public List<R> doBatchOperation(List<T> data, int batchSize, Function<List<T>, List<R>> operation) {
        List<R> result = new ArrayList<>();
        if (data == null || data.isEmpty()) {
            return result;
        }
        for (int from = 0; from < data.size(); from += batchSize) {
            List<R> part = operation.apply(data.subList(from, Math.min(from + batchSize, data.size())));
            if (part != null) {
                result.addAll(part);
            }
        }
        return result;
    }
}
