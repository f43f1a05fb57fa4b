/*
 * Handles clicks on navigation drawer items. A null item is rejected with a TypeCastException.
 * Otherwise the drawer closes toward its end edge, and the item's action runs through
 * MenuActionRunnable after a delay of 320.
 */
package com.zalbetro.bankotp.activites;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.zalbetro.bankotp.helper.Utility;

import app.text.StringDecoder;
import app.ui.ids.ViewIds;
import app.listener.OnMenuItemClickListener;
import kotlin.TypeCastException;

final class NavigationItemListener implements OnMenuItemClickListener {
    final MainActivity activity;

    @Override
    public final void onItemClick(View view, Object item) {
        // This check comes before the drawer is touched, so a null item leaves it open.
        if (item == null) {
            throw new TypeCastException(StringDecoder.decodeString(361));
        }
        ((DrawerLayout) activity.findCachedViewById(ViewIds.drawerLayout)).closeDrawer(GravityCompat.END);
        // Run the action once the drawer has had time to close
        Utility.runDelayed(320, new MenuActionRunnable(activity, this, item));
    }

    NavigationItemListener(MainActivity activity) {
        this.activity = activity;
    }
}
