// Stand-in for the card library's card view: shows a list card's header and one row per item.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;

public class CardViewNative extends LinearLayout {
    private CardWithList card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public CardWithList getCard() {
        return card;
    }

    /**
     * Accepts only a CardWithList and builds just its header and item rows, unlike cardslib, whose
     * setCard takes any Card and also lays out thumbnail and content.
     */
    public void setCard(CardWithList card) {
        this.card = card;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View headerView = inflater.inflate(card.header.layoutId, this, false);
        card.header.setupInnerViewElements(this, headerView);
        addView(headerView);
        LinearListView list = new LinearListView(getContext());
        for (int i = 0; i < card.items.size(); i++) {
            final int position = i;
            final CardWithList.ListObject item = card.items.get(i);
            View row = card.setupChildView(i, item, inflater.inflate(card.getChildLayoutId(), list, false), list);
            row.setOnClickListener(v -> {
                if (item.listener != null) {
                    item.listener.onItemClick(list, v, position, item);
                }
            });
            list.addView(row);
        }
        addView(list);
    }

    /** Replaces the shown card with another. */
    public void replaceCard(CardWithList card) {
        setCard(card);
    }
}
