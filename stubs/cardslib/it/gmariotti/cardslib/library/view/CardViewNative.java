// Stand-in for the card library's card view: shows a list card's header and one row per item.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import i.a.a.a.f.a_2;
import it.gmariotti.cardslib.library.prototypes.LinearListView;

public class CardViewNative extends LinearLayout {
    private a_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public a_2 getCard() {
        return card;
    }

    public void setCard(a_2 card) {
        this.card = card;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View headerView = inflater.inflate(card.header.layoutId, this, false);
        card.header.m(this, headerView);
        addView(headerView);
        LinearListView list = new LinearListView(getContext());
        for (int i = 0; i < card.items.size(); i++) {
            final int position = i;
            final a_2.d_2 item = card.items.get(i);
            View row = card.V(i, item, inflater.inflate(card.E(), list, false), list);
            row.setOnClickListener(v -> {
                if (item.listener != null) {
                    item.listener.a(list, v, position, item);
                }
            });
            list.addView(row);
        }
        addView(list);
    }

    /** Replaces the shown card with another. */
    public void m(a_2 card) {
        setCard(card);
    }
}
