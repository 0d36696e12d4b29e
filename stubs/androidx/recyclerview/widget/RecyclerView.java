// Stand-in for the RecyclerView library: a plain vertical list that makes and binds one row per adapter item.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {

    public RecyclerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /** Shows one row per item of the adapter, and again each time it reports a change. */
    public void setAdapter(h_2<?> adapter) {
        removeAllViews();
        adapter.holders.clear();
        adapter.list = this;
        adapter.l();
    }

    /** The adapter: item count g(), bind u(holder, position), create w(parent, viewType), changed l(). */
    public abstract static class h_2<VH extends e0_2> {
        private RecyclerView list;
        private final List<VH> holders = new ArrayList<>();

        public abstract int g();

        public abstract void u(VH holder, int position);

        public abstract VH w(ViewGroup parent, int viewType);

        /** The data changed: rows are added or removed to match the count, then all are bound again. */
        public final void l() {
            if (list == null) {
                return;
            }
            int count = g();
            while (holders.size() > count) {
                list.removeView(holders.remove(holders.size() - 1).itemView);
            }
            while (holders.size() < count) {
                VH holder = w(list, 0);
                holders.add(holder);
                list.addView(holder.itemView);
            }
            for (int i = 0; i < count; i++) {
                u(holders.get(i), i);
            }
        }
    }

    /** A row: the view made for one item. */
    public abstract static class e0_2 {
        public final View itemView;

        public e0_2(View itemView) {
            this.itemView = itemView;
        }
    }
}
