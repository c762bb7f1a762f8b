package com.ralrarel.doit.helper;

import android.content.Context;

/**
 * Implemented by the view holders that ItemTouchCallback tells when a drag or swipe starts and
 * ends.
 */
public interface ItemTouchViewHolder {

    void onItemSelected(Context context);

    void onItemClear(Context context);
}
