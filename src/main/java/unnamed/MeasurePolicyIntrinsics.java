/*
 * Derives all four intrinsic size queries from a single measure pass. Each default wraps every
 * measurable in an IntrinsicRequest tagged Min or Max and Height or Width, builds constraints from
 * the given size, and reads back the matching dimension of the result.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The default intrinsic methods reuse measure, so a policy only has to implement it.
 */
public interface MeasurePolicyIntrinsics {
    MeasureResult measure(MeasureScope scope, List measurables, long constraints);

    /**
     * The width goes into the second argument of Constraints and the other bounds are 0. With an
     * empty list, measure still runs with no children and its height is returned.
     */
    default int maxIntrinsicHeight(IntrinsicScope scope, List measurables, int width) {
        List<IntrinsicRequest> adapters = new ArrayList<>(measurables.size());
        // The list is presized to the measurable count and keeps their order, so three measurables
        // give three requests in the same order.
        for (int index = 0, size = measurables.size(); index < size; index++) {
            adapters.add(new IntrinsicRequest(
                    (IntrinsicMeasurable) measurables.get(index),
                    IntrinsicSize.Max,
                    IntrinsicDimension.Height,
                    0));
        }
        long constraints = ConstraintsFactory.Constraints(0, width, 0, 0, 13);
        return this.measure(new MeasureScopeAdapter(scope, scope.getLayoutDirection()), adapters, constraints).getHeight();
    }

    /**
     * Mirrors maxIntrinsicHeight: height fills the fourth argument of Constraints, the requests
     * are tagged Width, and the result's width is returned.
     */
    default int maxIntrinsicWidth(IntrinsicScope scope, List measurables, int height) {
        List<IntrinsicRequest> adapters = new ArrayList<>(measurables.size());
        for (int index = 0, size = measurables.size(); index < size; index++) {
            adapters.add(new IntrinsicRequest(
                    (IntrinsicMeasurable) measurables.get(index),
                    IntrinsicSize.Max,
                    IntrinsicDimension.Width,
                    0));
        }
        long constraints = ConstraintsFactory.Constraints(0, 0, 0, height, 7);
        return this.measure(new MeasureScopeAdapter(scope, scope.getLayoutDirection()), adapters, constraints).getWidth();
    }

    /**
     * Uses the same constraints as maxIntrinsicHeight. Only the Min tag on each request differs,
     * so measure alone decides how the two results differ.
     */
    default int minIntrinsicHeight(IntrinsicScope scope, List measurables, int width) {
        List<IntrinsicRequest> adapters = new ArrayList<>(measurables.size());
        for (int index = 0, size = measurables.size(); index < size; index++) {
            adapters.add(new IntrinsicRequest(
                    (IntrinsicMeasurable) measurables.get(index),
                    IntrinsicSize.Min,
                    IntrinsicDimension.Height,
                    0));
        }
        long constraints = ConstraintsFactory.Constraints(0, width, 0, 0, 13);
        return this.measure(new MeasureScopeAdapter(scope, scope.getLayoutDirection()), adapters, constraints).getHeight();
    }

    default int minIntrinsicWidth(IntrinsicScope scope, List measurables, int height) {
        List<IntrinsicRequest> adapters = new ArrayList<>(measurables.size());
        for (int index = 0, size = measurables.size(); index < size; index++) {
            adapters.add(new IntrinsicRequest(
                    (IntrinsicMeasurable) measurables.get(index),
                    IntrinsicSize.Min,
                    IntrinsicDimension.Width,
                    0));
        }
        long constraints = ConstraintsFactory.Constraints(0, 0, 0, height, 7);
        return this.measure(new MeasureScopeAdapter(scope, scope.getLayoutDirection()), adapters, constraints).getWidth();
    }
}
