package com.ralrarel.doit.helper;

/**
 * Implemented by the adapters whose rows are dragged and swiped through ItemTouchCallback.
 */
public interface ItemTouchHelperAdapter {

    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
