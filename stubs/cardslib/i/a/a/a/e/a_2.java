// Stand-in for the card library's card (no registry here serves the library), under the name the
// app's code calls it by.
package i.a.a.a.e;

import android.content.Context;

public class a_2 {
    private final Context context;

    public a_2(Context context) {
        this.context = context;
    }

    /** The card's context. */
    public Context q() {
        return context;
    }
}
