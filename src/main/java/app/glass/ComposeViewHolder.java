/*
 * Keeps an x59 holder and a factory that turns that holder into a b49 passed to Y2. w2 obtains the
 * holder for the view found by dt1.a, builds the content and stores the holder. x2 calls b on the
 * stored holder. Changing the factory rebuilds the content only once a holder has been stored.
 */
package app.glass;

import android.view.View;

public final class ComposeViewHolder extends ap3 implements o34 {
    public x59 composition;
    public Function1 contentFactory;

    public ComposeViewHolder(Function1 contentFactory) {
        super(y59.a());
        this.contentFactory = contentFactory;
    }

    public final void setContentFactory(Function1 contentFactory) {
        // Passing the same factory instance does nothing. A new factory is only run immediately if
        // w2 has already stored a holder.
        if (this.contentFactory != contentFactory) {
            this.contentFactory = contentFactory;
            x59 composition = this.composition;
            if (composition != null) {
                Y2((b49) contentFactory.invoke(composition));
            }

        }
    }

    @Override
    public void w2() {
        View view = dt1.a(this);
        x59 holder = x59.y.f(view);
        holder.g(view);
        Y2((b49) this.contentFactory.invoke(holder));
        // The holder is stored after Y2 runs, and before super.w2 is called.
        this.composition = holder;
        super.w2();
    }

    @Override
    public void x2() {
        View view = dt1.a(this);
        x59 composition = this.composition;
        if (composition != null) {
            composition.b(view);
        }

        super.x2();
    }
}
