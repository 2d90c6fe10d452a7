// Stand-in for the card library's card with a list, under the names the app's code calls it and
// its nested types by.
package i.a.a.a.f;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.prototypes.LinearListView;

import java.util.List;

public abstract class a_2 extends i.a.a.a.e.a_2 {
    public i.a.a.a.e.d_2 header;
    public List<d_2> items;

    public a_2(Context context) {
        super(context);
    }

    /** The header. */
    public abstract i.a.a.a.e.d_2 N();

    /** The row layout. */
    public abstract int E();

    /** Card setup. */
    public abstract void M();

    /** The items. */
    public abstract List<d_2> O();

    /** Fills one row, already inflated from E(). */
    public abstract View V(int position, d_2 object, View convertView, ViewGroup parent);

    /** Initialises the card. */
    public void L() {
        header = N();
        items = O();
        M();
    }

    /** An item of the list. */
    public static class d_2 {
        public e listener;
    }

    /** An item made with its card. */
    public static class b_2 extends d_2 {
        public b_2(i.a.a.a.e.a_2 card) {
        }

        public void b(e listener) {
            this.listener = listener;
        }
    }

    /** Hears a tap on an item. */
    public interface e {
        void a(LinearListView parent, View view, int position, d_2 object);
    }
}
