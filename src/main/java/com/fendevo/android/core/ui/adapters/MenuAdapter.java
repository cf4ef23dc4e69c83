/*
 * Binds rows of Menu models and tracks at most one selected position. The adapter stores the
 * selected index and, on each bind, passes the holder a boolean saying whether that row's position
 * matches. Changing the selection forces every visible row to rebind so highlights update.
 */
package com.fendevo.android.core.ui.adapters;

import android.content.Context;
import android.view.View;

import com.fendevo.android.core.model.Menu;

import java.util.List;

public class MenuAdapter<C extends MenuAdapter.MenuContent, VH extends MenuAdapter.MenuViewHolder<C>> extends ContentAdapter<Menu, C, VH>
{
    private final Menu mParentMenu;
    /**
     * -1 means no selection, since no row has that position; setSelectedRow does no range check,
     * so any index with no matching row also leaves every row unselected.
     */
    private int mSelectedRow = -1;

    public MenuAdapter(Context context, int resId, Menu parentMenu, Class<? extends VH> clazzWrapper, List<C> rows)
    {
        super(context, resId, clazzWrapper, rows);
        mParentMenu = parentMenu;
    }

    ///region Properties
    public void setSelectedRow(int index)
    {
        mSelectedRow = index;
        // Forces visible rows to rebind, so the old selection is cleared and the new one drawn.
        notifyDataSetChanged();
    }

    @SuppressWarnings("WeakerAccess")
    public int getSelectedRow()
    {
        return mSelectedRow;
    }
    ///endregion

    @Override
    public void populate(C rowData, VH viewTag, int position)
    {
        // With mSelectedRow 2, only position 2 gets true and all others get false.
        viewTag.populateFrom(getContext(), rowData, mParentMenu, position, mSelectedRow == position);
    }

    public static abstract class MenuViewHolder<C2> extends ViewHolder
    {
        public MenuViewHolder(View view)
        {
            super(view);
        }

        public abstract void populateFrom(Context context, C2 content, Menu parentMenu, int position, boolean selected);
    }

    /**
     * Wrapper holding one Menu; getContent returns it unchanged.
     */
    public static class MenuContent implements Content<Menu>
    {
        private Menu content;

        public MenuContent(Menu menu)
        {
            super();

            content = menu;
        }

        @Override
        public Menu getContent() {
            return content;
        }
    }
}
