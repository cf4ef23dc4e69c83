/*
 * Binds rows of Item models, forwarding each one to the holder's populateFrom together with the
 * adapter's context and a parent Menu fixed at construction. The caller picks the layout and a
 * concrete ItemViewHolder subclass, which needs a View constructor for reflective creation.
 */
package com.fendevo.android.core.ui.adapters;

import android.content.Context;
import android.view.View;

import com.fendevo.android.core.model.Item;
import com.fendevo.android.core.model.Menu;

import java.util.List;

public class ItemAdapter<I extends Item, C extends ContentAdapter.Content<I>, VH extends ItemAdapter.ItemViewHolder<C>> extends ContentAdapter<I, C, VH>
{
    private final Menu mParentMenu;

    public ItemAdapter(Context context, int resId, Menu parentMenu, List<C> rows, Class<? extends VH> clazzWrapper)
    {
        super(context, resId, clazzWrapper, rows);
        mParentMenu = parentMenu;
    }

    @Override
    public void populate(C itemRow, VH itemViewHolder, int position)
    {
        itemViewHolder.populateFrom(getContext(), mParentMenu, itemRow);
    }

    /**
     * C2 is the row content type the holder receives, matching the adapter's C, so populateFrom
     * gets the wrapper rather than the unwrapped Item.
     */
    public static abstract class ItemViewHolder<C2> extends ViewHolder
    {
        public ItemViewHolder(View view)
        {
            super(view);
        }

        public abstract void populateFrom(Context context, Menu parentMenu, C2 content);
    }
}
