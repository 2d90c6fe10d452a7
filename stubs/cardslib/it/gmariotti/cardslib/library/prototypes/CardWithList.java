// Stand-in for the card library's card with a list.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {
    public CardHeader header;
    public List<ListObject> items;

    public CardWithList(Context context) {
        super(context);
    }

    public abstract CardHeader initCardHeader();

    /** The row layout. */
    public abstract int getChildLayoutId();

    public abstract void initCard();

    public abstract List<ListObject> initChildren();

    /** Fills one row, already inflated from getChildLayoutId(). */
    public abstract View setupChildView(int position, ListObject object, View convertView, ViewGroup parent);

    public void init() {
        header = initCardHeader();
        items = initChildren();
        initCard();
    }

    /** An item of the list. */
    public static class ListObject {
        public OnItemClickListener listener;
    }

    /** An item made with its card. */
    public static class DefaultListObject extends ListObject {
        /**
         * The card is ignored here, unlike the library, whose list object keeps it as its parent
         * card.
         */
        public DefaultListObject(Card card) {
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(LinearListView parent, View view, int position, ListObject object);
    }
}
