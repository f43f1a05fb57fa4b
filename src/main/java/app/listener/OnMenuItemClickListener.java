package app.listener;

import android.view.View;

/**
 * Click on an item of a list: the clicked view and the item it stands for
 */
public interface OnMenuItemClickListener {
    void onItemClick(View view, Object item);
}
