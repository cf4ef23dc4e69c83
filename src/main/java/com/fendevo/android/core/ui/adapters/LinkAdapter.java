/*
 * Binds rows of Link models, each wrapped in LinkContent, and passes every row to the holder's
 * populateFrom with the context, the row, a parent Menu fixed at construction and the row
 * position. Callers supply the layout and a concrete LinkViewHolder subclass with a View
 * constructor.
 */
package com.fendevo.android.core.ui.adapters;

import android.content.Context;
import android.view.View;

import com.fendevo.android.core.model.Link;
import com.fendevo.android.core.model.Menu;

import java.util.List;

public class LinkAdapter<VH extends LinkAdapter.LinkViewHolder> extends ContentAdapter<Link, LinkAdapter.LinkContent, VH>
{
    private final Menu mParentMenu;

    public LinkAdapter(Context context, int resId, Menu parentMenu, Class<? extends VH> clazzWrapper, List<LinkContent> rows)
    {
        super(context, resId, clazzWrapper, rows);
        mParentMenu = parentMenu;
    }

    @Override
    public void populate(LinkContent rowData, VH viewTag, int position)
    {
        viewTag.populateFrom(getContext(), rowData, mParentMenu, position);
    }

    /**
     * Wrapper holding one Link; getContent returns it unchanged.
     */
    public static class LinkContent implements Content<Link>
    {
        private Link content;

        public LinkContent(Link link)
        {
            super();

            content = link;
        }

        @Override
        public Link getContent() {
            return content;
        }
    }

    /**
     * Concrete subclasses must declare a constructor taking a single View, since ContentAdapter
     * instantiates them by reflection.
     */
    public static abstract class LinkViewHolder extends ViewHolder
    {
        public LinkViewHolder(View view)
        {
            super(view);
        }

        public abstract void populateFrom(Context context, LinkContent content, Menu parentMenu, int position);
    }
}
