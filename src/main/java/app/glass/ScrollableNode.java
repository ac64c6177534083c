/*
 * Layout and semantics node that lets its one child be larger than the node along one axis and
 * shifts the child by the scroll offset held in state. Measuring gives the child an unbounded
 * extent on the scroll axis and records the overflow and both sizes into state. Placement is
 * handed to measure$lambda$5, which reads the offset at placement time. j1 exposes the same offset
 * to semantics lazily.
 */
package app.glass;

import app.glass.fm5;
import app.glass.fx4;
import app.glass.h67;
import app.glass.i11;
import app.glass.k07;
import app.glass.ko8;
import app.glass.mz6;
import app.glass.nl0;
import app.glass.o34;
import app.glass.on4;
import app.glass.pt3;
import app.glass.rt3;
import app.glass.sf6;
import app.glass.sn4;
import app.glass.t67;
import app.glass.tn4;
import app.glass.v67;
import app.glass.wv5;

public final class ScrollableNode extends fx4.c implements o34, h67 {
    public boolean reverseScrolling;
    public k07 state;
    public boolean vertical;

    public ScrollableNode(k07 scrollState, boolean z, boolean z2) {
        this.state = scrollState;
        this.reverseScrolling = z;
        this.vertical = z2;
    }

    public static final float scrollOffset$lambda$0(ScrollableNode scrollableNode) {
        return scrollableNode.state.s();
    }

    public static final float scrollOffset$lambda$1(ScrollableNode scrollableNode) {
        return scrollableNode.state.r();
    }

    public static final ko8 placeChildren$lambda$7$lambda$6(wv5 placeable, int i, int i2, wv5.a placementScope) {
        wv5.a.Z(placementScope, placeable, i, i2, 0.0f, null, 12, null);
        return ko8.a;
    }

    @Override
    public int g(rt3 intrinsicMeasureScope, pt3 intrinsicMeasurable, int i) {
        // Intrinsic queries get an unbounded argument on the scroll axis: g and l keep i only when
        // vertical, and G and v keep it only when horizontal.
        return intrinsicMeasurable.Z(!this.vertical ? Integer.MAX_VALUE : i);
    }

    @Override
    public int G(rt3 intrinsicMeasureScope, pt3 intrinsicMeasurable, int i) {
        return intrinsicMeasurable.t0(this.vertical ? Integer.MAX_VALUE : i);
    }

    @Override
    public int l(rt3 intrinsicMeasureScope, pt3 intrinsicMeasurable, int i) {
        return intrinsicMeasurable.h0(!this.vertical ? Integer.MAX_VALUE : i);
    }

    @Override
    public int v(rt3 intrinsicMeasureScope, pt3 intrinsicMeasurable, int i) {
        return intrinsicMeasurable.u0(this.vertical ? Integer.MAX_VALUE : i);
    }

    @Override
    public sn4 f(tn4 measureScope, on4 measurable, long j) {
        nl0.a(j, this.vertical ? fm5.Vertical : fm5.Horizontal);
        // Only the maximum on the scroll axis is lifted to Integer.MAX_VALUE; the cross axis keeps
        // its maximum from j.
        wv5 placeable = measurable.v0(i11.d(j, 0, this.vertical ? i11.l(j) : Integer.MAX_VALUE, 0, this.vertical ? Integer.MAX_VALUE : i11.k(j), 5, null));
        int layoutWidth = sf6.i(placeable.a1(), i11.l(j));
        int layoutHeight = sf6.i(placeable.O0(), i11.k(j));
        // Overflow is child size minus layout size; for example, a 1500-pixel-tall child in a
        // 600-pixel layout can scroll 900.
        int height = placeable.O0() - layoutHeight;
        int width = placeable.a1() - layoutWidth;
        // From here on, height holds the overflow of whichever axis scrolls.
        if (!this.vertical) {
            height = width;
        }
        // On every measure, state receives the overflow, the layout size and the child size along
        // the scroll axis.
        this.state.v(height);
        this.state.x(this.vertical ? layoutHeight : layoutWidth);
        this.state.u(this.vertical ? placeable.O0() : placeable.a1());
        int maxScroll = height;
        return tn4.A0(measureScope, layoutWidth, layoutHeight, null, scope -> measure$lambda$5(this, maxScroll, placeable, (wv5.a) scope), 4, null);
    }

    public static final ko8 measure$lambda$5(ScrollableNode scrollableNode, int i, wv5 placeable, wv5.a placementScope) {
        int i2;
        // Clamp the current scroll value to [0, i]
        int offset = scrollableNode.state.s();
        // The stored offset is not bounded by this pass's maximum, so it is clamped before use.
        if (offset < 0) {
            offset = 0;
        }
        if (offset > i) {
            offset = i;
        }
        // With a maximum of 900 and an offset of 300 the child moves by -300, or by 300 - 900 =
        // -600 when reversed, so offset 0 in reverse shows the child's far end.
        if (scrollableNode.reverseScrolling) {
            i2 = offset - i;
        } else {
            i2 = -offset;
        }
        boolean z = scrollableNode.vertical;
        int x = z ? 0 : i2;
        int y = z ? i2 : 0;
        placementScope.x0(scope -> placeChildren$lambda$7$lambda$6(placeable, x, y, (wv5.a) scope));
        return ko8.a;
    }

    @Override
    public void j1(v67 semanticsPropertyReceiver) {
        t67.d0(semanticsPropertyReceiver, true);
        // The suppliers read state on each call, so the reported range stays current without
        // running j1 again.
        mz6 scrollAxisRange = new mz6(() -> scrollOffset$lambda$0(this), () -> scrollOffset$lambda$1(this), this.reverseScrolling);
        if (this.vertical) {
            t67.e0(semanticsPropertyReceiver, scrollAxisRange);
        } else {
            t67.P(semanticsPropertyReceiver, scrollAxisRange);
        }
    }

    /**
     * The setters only assign; nothing in this class requests a new measure or semantics pass.
     */
    public final void setReverseScrolling(boolean z) {
        this.reverseScrolling = z;
    }

    public final void setState(k07 scrollState) {
        this.state = scrollState;
    }

    public final void setVertical(boolean z) {
        this.vertical = z;
    }
}
