/*
 * Unread-state contract: load for all menus or for one parent menu, or mark everything read.
 */
package com.fendevo.android.core.dataproviders;

public interface UnreadProvider extends DataProvider {
    String load();
    String load(int parentMenuId);
    String markAllAsRead();
}
