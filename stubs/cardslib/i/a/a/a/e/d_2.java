// Stand-in for the card library's card header, under the name the app's code calls it by.
package i.a.a.a.e;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class d_2 {
    /** The header's title. */
    public String f_4;
    public final int layoutId;

    public d_2(Context context, int layoutId) {
        this.layoutId = layoutId;
    }

    public void h(String title) {
        f_4 = title;
    }

    /** Fills the header's view, inflated from layoutId. */
    public void m(ViewGroup parent, View view) {
    }
}
