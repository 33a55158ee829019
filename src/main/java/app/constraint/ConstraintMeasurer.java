/*
 * Runs one measure pass for a single child and applies the results back to it, and sets the
 * container's size and run level before a layout pass. The measure path is a fixed sequence: copy
 * the child's behaviors and size into the shared measureResult, adjust the behaviors, call the
 * measurer, then write the measured size and baseline back onto the child. collectWrapWidgets
 * rebuilds the children list on each call.
 */
package app.constraint;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;

import p.d;
import p.e_2;

public final class ConstraintMeasurer {
    /**
     * Refilled by collectWrapWidgets with the container's children whose V[0] or V[1] is 3.
     */
    public final ArrayList<d> children = new ArrayList<>();
    /**
     * A single object reused by every measure call, so its values are only valid until the next
     * call.
     */
    public MeasureResult measureResult = new MeasureResult();
    public e_2 container;

    public static final class MeasureResult {
        public int horizontalBehavior;
        public int verticalBehavior;
        public int width;
        public int height;
        public int measuredWidth;
        public int measuredHeight;
        public int measuredBaseline;
        public boolean measuredHasBaseline;
        public boolean measuredNeedsSolverPass;
        public int measureType;
    }

    public interface Measurer {
    }

    /**
     * The measurer must be a ConstraintLayout.b_2, or the cast throws ClassCastException. The
     * result is false unless b sets measuredNeedsSolverPass.
     */
    public final boolean measure(int level, d widget, Measurer measurer) {
        MeasureResult result = measureResult;
        result.horizontalBehavior = widget.V[0];
        result.verticalBehavior = widget.V[1];
        result.width = widget.o();
        measureResult.height = widget.i();
        result.measuredNeedsSolverPass = false;
        result.measureType = level;
        boolean horizontalMatchParent = result.horizontalBehavior == 3;
        boolean verticalMatchParent = result.verticalBehavior == 3;
        boolean horizontalUseRatio = horizontalMatchParent && widget.Z > 0.0f;
        boolean verticalUseRatio = verticalMatchParent && widget.Z > 0.0f;
        // Example: V[0] is 3, Z is 1.5 and u[0] is 4, so horizontalBehavior goes from 3 to 1
        // before the measurer sees it.
        if (horizontalUseRatio && widget.u[0] == 4) {
            result.horizontalBehavior = 1;
        }
        if (verticalUseRatio && widget.u[1] == 4) {
            result.verticalBehavior = 1;
        }
        ((ConstraintLayout.b_2) measurer).b(widget, result);
        widget.K(result.measuredWidth);
        widget.H(result.measuredHeight);
        widget.F = result.measuredHasBaseline;
        // F ends up true only when the stored baseline is above zero.
        boolean hasBaseline = (widget.d0 = result.measuredBaseline) > 0;
        widget.F = hasBaseline;
        // Resets measureType, so the level passed in is visible only during the b call.
        result.measureType = 0;
        return result.measuredNeedsSolverPass;
    }

    public final void performLayout(e_2 constraintWidgetContainer, int optimizationLevel, int x, int y) {
        int startPaddingX = constraintWidgetContainer.e0;
        int startPaddingY = constraintWidgetContainer.f0;
        // e0 and f0 are zeroed while K and H run, then put back. A negative saved value comes back
        // as 0, for example -5 becomes 0.
        constraintWidgetContainer.e0 = 0;
        constraintWidgetContainer.f0 = 0;
        constraintWidgetContainer.K(x);
        constraintWidgetContainer.H(y);
        constraintWidgetContainer.e0 = startPaddingX < 0 ? 0 : startPaddingX;
        constraintWidgetContainer.f0 = startPaddingY < 0 ? 0 : startPaddingY;
        // Sets the run level on the field container, not on the parameter, before N runs.
        e_2 layoutContainer = this.container;
        layoutContainer.v0 = optimizationLevel;
        layoutContainer.N();
    }

    public final void collectWrapWidgets(e_2 container) {
        this.children.clear();
        int childrenCount = container.s0.size();
        for (int i = 0; i < childrenCount; i++) {
            d child = container.s0.get(i);
            if (child.V[0] == 3 || child.V[1] == 3) {
                children.add(child);
            }
        }
        // Sets the flag even when no child matched.
        container.u0.b = true;
    }

    public ConstraintMeasurer(e_2 widgetContainer) {
        this.container = widgetContainer;
    }
}
