// Stand-in for the card library's card (no registry here serves the library).
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
    private final Context context;

    public Card(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
