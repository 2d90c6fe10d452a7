// Stand-in for the card library's card header.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class CardHeader {
    public String mTitle;
    public final int layoutId;

    /**
     * The context is dropped here, unlike the library's header, which keeps it.
     */
    public CardHeader(Context context, int layoutId) {
        this.layoutId = layoutId;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /** Fills the header's view, inflated from layoutId. */
    public void setupInnerViewElements(ViewGroup parent, View view) {
    }
}
