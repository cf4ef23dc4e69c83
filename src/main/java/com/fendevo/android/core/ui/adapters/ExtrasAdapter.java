/*
 * Shows rows made of a title and an optional section header. Each ExtrasRow carries its content,
 * header text, title text and a show-header flag, and ExtrasViewHolder copies those into three
 * views found by id. The holder class is fixed, so callers choose only the layout, which must
 * contain header_container, header_title and title.
 */
package com.fendevo.android.core.ui.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fendevo.android.core.R;

import java.util.List;

public class ExtrasAdapter<T, C extends ExtrasAdapter.ExtrasRow<T>> extends ContentAdapter<T, C, ExtrasAdapter.ExtrasViewHolder>
{
    public ExtrasAdapter(Context context, int resId, List<C> list)
    {
        // Fixing the holder class here means ContentAdapter always creates ExtrasViewHolder
        // reflectively through its public View constructor.
        super(context, resId, ExtrasViewHolder.class, list);
    }

    @Override
    public void populate(C row, ExtrasViewHolder v, int position)
    {
        v.populateFrom(row);
    }

    public static class ExtrasViewHolder extends ViewHolder
    {
        private View mHeaderContainer;
        private TextView mHeaderLabel;
        private TextView mTitleLabel;

        public ExtrasViewHolder(View view)
        {
            super(view);

            mHeaderContainer = view.findViewById(R.id.header_container);
            mHeaderLabel = (TextView)view.findViewById(R.id.header_title);
            mTitleLabel = (TextView)view.findViewById(R.id.title);
        }

        void populateFrom(ExtrasRow row)
        {
            // The header text is set even when the header is hidden, and GONE collapses the
            // container so a headerless row leaves no gap; a recycled row therefore never keeps a
            // previous row's header.
            mTitleLabel.setText(row.getTitleText());
            mHeaderLabel.setText(row.getHeaderText());
            mHeaderContainer.setVisibility(row.showHeader() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Immutable row model: all four values are fixed at construction, so changing a header means
     * building a new row and updating the list.
     */
    public static class ExtrasRow<T> implements Content<T>
    {
        private final T content;
        private final String headerText;
        private final String titleText;
        private final boolean showHeader;

        public ExtrasRow(T content, String headerText, String titleText, boolean showHeader)
        {
            this.content = content;
            this.headerText = headerText;
            this.titleText = titleText;
            this.showHeader = showHeader;
        }

        @Override
        public T getContent()
        {
            return this.content;
        }

        public String getHeaderText()
        {
            return headerText;
        }

        public String getTitleText()
        {
            return titleText;
        }

        public boolean showHeader()
        {
            return showHeader;
        }
    }
}
