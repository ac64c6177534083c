/*
 * Lays out children as a vertical column, with height as the main axis and width as the cross
 * axis. measure passes the constraints, the spacing in pixels and an empty Placeable array to
 * RowColumnMeasurement, which calls back here for child sizes, arrange and layout. arrange fills
 * in each child's y through the vertical arrangement. layout then places every child at that y,
 * with an x from measureChild.
 */
package app.glass;

import java.util.List;

public final class ColumnMeasurePolicy implements MeasurePolicy, RowColumnMeasurePolicy {
    public final Alignment.Horizontal horizontalAlignment;
    public final Arrangement.Vertical verticalArrangement;

    public ColumnMeasurePolicy(Arrangement.Vertical verticalArrangement, Alignment.Horizontal horizontalAlignment) {
        this.verticalArrangement = verticalArrangement;
        this.horizontalAlignment = horizontalAlignment;
    }

    /**
     * Places the placeables in array order, each at the y found at the same index of positions, so
     * positions must be at least as long as placeables. The x comes from measureChild, with i as
     * the column's cross-axis size.
     */
    public static final Unit placeChildren$lambda$3(Placeable[] placeables, ColumnMeasurePolicy this$0, int i, int i2, MeasureScope measure, int[] positions, Placeable.PlacementScope layout) {
        int i3 = 0;
        while (true) {
            if (i3 >= placeables.length) {
                return Unit.INSTANCE;
            }
            Placeable placeable = placeables[i3];
            Placeable.PlacementScope.place$default(layout, placeable, this$0.measureChild(placeable, RowColumnImpl.getParentData(placeable), i, i2, measure.getLayoutDirection()), positions[i3], 0.0f, 4, null);
            i3++;
        }
    }

    @Override
    public long createConstraints(int i, int i2, int i3, int i4, boolean z) {
        return ColumnLayout.createConstraints(z, i, i2, i3, i4);
    }

    @Override
    public int getCrossAxisSize(Placeable placeable) {
        return placeable.getWidth();
    }

    @Override
    public int getMainAxisSize(Placeable placeable) {
        return placeable.getHeight();
    }

    /**
     * The horizontal hash plus 31 times the vertical hash, covering both fields just as equals
     * does.
     */
    public int hashCode() {
        return this.horizontalAlignment.hashCode() + (this.verticalArrangement.hashCode() * 31);
    }

    @Override
    public int maxIntrinsicHeight(IntrinsicMeasureScope scope, List list, int i) {
        return IntrinsicSizes.INSTANCE.columnMaxHeight(list, i, scope.roundToPx(this.verticalArrangement.getSpacing()));
    }

    @Override
    public int maxIntrinsicWidth(IntrinsicMeasureScope scope, List list, int i) {
        return IntrinsicSizes.INSTANCE.columnMaxWidth(list, i, scope.roundToPx(this.verticalArrangement.getSpacing()));
    }

    @Override
    public int minIntrinsicHeight(IntrinsicMeasureScope scope, List list, int i) {
        return IntrinsicSizes.INSTANCE.columnMinHeight(list, i, scope.roundToPx(this.verticalArrangement.getSpacing()));
    }

    @Override
    public int minIntrinsicWidth(IntrinsicMeasureScope scope, List list, int i) {
        return IntrinsicSizes.INSTANCE.columnMinWidth(list, i, scope.roundToPx(this.verticalArrangement.getSpacing()));
    }

    @Override
    public MeasureResult measure(MeasureScope measure, List measurables, long j) {
        return RowColumnMeasurement.measure$default(this, Constraints.getMinHeight(j), Constraints.getMinWidth(j), Constraints.getMaxHeight(j), Constraints.getMaxWidth(j), measure.roundToPx(this.verticalArrangement.getSpacing()), measure, measurables, new Placeable[measurables.size()], 0, measurables.size(), null, 0, 3072, null);
    }

    @Override
    public MeasureResult layout(Placeable[] placeables, MeasureScope measure, int i, int[] mainAxisPositions, int i2, int i3, int[] outPosition, int i4, int i5, int i6) {
        return MeasureScope.layout$default(measure, i3, i2, null, placementScope -> placeChildren$lambda$3(placeables, this, i3, i, measure, mainAxisPositions, (Placeable.PlacementScope) placementScope), 4, null);
    }

    @Override
    public void arrange(int i, int[] size, int[] outPosition, MeasureScope measureScope) {
        this.verticalArrangement.arrange(measureScope, i, size, outPosition);
    }

    public final int measureChild(Placeable placeable, RowColumnParentData parentData, int i, int i2, LayoutDirection layoutDirection) {
        CrossAxisAlignment crossAxisAlignment = null;
        if (parentData != null) {
            crossAxisAlignment = parentData.getCrossAxisAlignment();
        }
        // An alignment from the child's parent data takes precedence. Without one, the column's
        // horizontal alignment positions the child's width within i.
        return crossAxisAlignment != null ? crossAxisAlignment.align(i, layoutDirection, placeable, i2) : this.horizontalAlignment.align(placeable.getWidth(), i, layoutDirection);
    }

    public String toString() {
        return "ColumnMeasurePolicy(verticalArrangement=" + this.verticalArrangement + ", horizontalAlignment=" + this.horizontalAlignment + ')';
    }

    /**
     * Two policies are equal only when both the arrangement and the alignment match.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ColumnMeasurePolicy)) {
            return false;
        }
        ColumnMeasurePolicy columnMeasurePolicy = (ColumnMeasurePolicy) obj;
        if (!Intrinsics.areEqual(this.verticalArrangement, columnMeasurePolicy.verticalArrangement)) {
            return false;
        }
        return Intrinsics.areEqual(this.horizontalAlignment, columnMeasurePolicy.horizontalAlignment);
    }
}
