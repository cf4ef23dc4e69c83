/*
 * Shows search results with an optional trailing load-more row. setContent replaces the results
 * and addMoreContent appends them, each wrapped in SimpleContent. With the load-more flag on, the
 * count grows by one and the last position becomes a synthetic row with its own view type,
 * inflated from cell_load_more and tagged with a shared marker object. getItem and getRowContent
 * return null for it. Other rows go through ContentAdapter.getView and are styled from a
 * ViewHolderStyling given at construction.
 */
package com.fendevo.android.core.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.fendevo.android.core.R;
import com.fendevo.android.core.model.SearchResult;
import com.fendevo.android.core.utils.DrawableUtils;
import com.fendevo.android.core.utils.stylar.Stylar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultAdapter<VH extends SearchResultAdapter.ViewHolder>
    extends ContentAdapter<SearchResult, ContentAdapter.SimpleContent<SearchResult>, VH>
    implements TypedContentAdapter<List<SearchResult>>
{
    /**
     * Marker compared by identity to recognise recycled load-more rows; one object shared by all
     * instances.
     */
    private static Object sShowMoreTag = new Object();

    private final SearchResultAdapter.ViewHolderStyling styling;

    private boolean mShowLoadMore = false;

    /**
     * Always uses the cell_search layout and starts with an empty list, so content arrives only
     * through setContent or addMoreContent.
     */
    public SearchResultAdapter(Context context, Class<VH> viewHolderClass, ViewHolderStyling styling)
    {
        super(context, R.layout.cell_search, viewHolderClass, new ArrayList<SimpleContent<SearchResult>>());
        this.styling = styling;
    }


    public static SearchResultAdapter<ViewHolder> defaultAdapter(Context context, ViewHolderStyling styling)
    {
        return new SearchResultAdapter<ViewHolder>(context, ViewHolder.class, styling);
    }

    ///region Show More
    public void setShowLoadMore(boolean show)
    {
        mShowLoadMore = show;
        notifyDataSetChanged();
    }

    private boolean isLoadMoreRow(int position)
    {
        // Uses the overridden count: with 3 results and the flag on, getCount is 4 and position 3
        // is the load-more row; with the flag off, no position matches.
        int loadMoreRowPos = getCount() - 1;
        return mShowLoadMore && position == loadMoreRowPos;
    }
    ///endregion

    ///region Android adapter overrides
    @Override
    public int getCount()
    {
        return super.getCount() + (mShowLoadMore ? 1 : 0);
    }

    @Override
    public SimpleContent<SearchResult> getItem(int position)
    {
        return isLoadMoreRow(position) ? null : super.getItem(position);
    }

    @Override
    public int getItemViewType(int position)
    {
        // The base adapter reports type 0 for every row, so the load-more row takes type 1 and the
        // type count rises to 2, letting the list recycle the two kinds of row separately.
        return isLoadMoreRow(position) ? 1 : super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount()
    {
        return super.getViewTypeCount() + 1;
    }

    @Override
    public SearchResult getRowContent(int position)
    {
        return isLoadMoreRow(position) ? null : super.getRowContent(position);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        if (isLoadMoreRow(position))
        {
            //reuse or inflate the load-more row
            if(convertView == null || convertView.getTag() != sShowMoreTag) {
                convertView = getLayoutInflater().inflate(R.layout.cell_load_more, parent, false);
                convertView.setTag(sShowMoreTag);
            }

            return convertView;
        }

        // A recycled load-more view reaching this path is rejected by ContentAdapter, because its
        // tag's class is not the holder class.
        return super.getView(position, convertView, parent);
    }
    ///endregion


    ///region SearchResult specific
    @Override
    public void populate(SimpleContent<SearchResult> content, VH v, int position)
    {
        v.populateFrom(getContext(), content.getContent(), styling);
    }
    ///endregion


    ///region SearchResult specific
    @Override
    public void setContent(List<SearchResult> searchResults)
    {
        // Clears first so the new list replaces the old one rather than being appended.
        clear();
        addAll(transform(searchResults));
        notifyDataSetChanged();
    }

    public void addMoreContent(List<SearchResult> newResults)
    {
        addAll(transform(newResults));
        notifyDataSetChanged();
    }



    /**
     * Keeps the input order and makes one wrapper per result.
     */
    protected List<SimpleContent<SearchResult>> transform(List<SearchResult> newResults)
    {
        List<SimpleContent<SearchResult>> searchResults = new ArrayList<>();

        for(SearchResult r : CollectionUtils.nullSafe(newResults))
            searchResults.add(SimpleContent.wrap(r));
        return searchResults;
    }
    ///endregion

    public static class ViewHolderStyling {
        @StyleRes public int cellStyle = R.style.Cell;
        @StyleRes public int thumbnailStyle = R.style.Image;
        @StyleRes public int titleStyle = R.style.Text;
        @StyleRes public int titleReadStyle = R.style.Text;
        @StyleRes public int subtitleStyle = R.style.Text_Small;
        @StyleRes public int subtitleReadStyle = R.style.Text_Small;
    }

    public static class ViewHolder extends ContentAdapter.ViewHolder
    {
        /**
         * Static cache shared by all holders and adapters, keyed by the result's isa value; the
         * fallback icon is cached too, so each isa is looked up only once.
         */
        static Map<String, Integer> sIsaIcons = new HashMap<>();

        ImageView thumbnail;
        TextView title;
        TextView subtitle;

        public ViewHolder(View view)
        {
            super(view);

            thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
            title = (TextView)view.findViewById(R.id.title);
            subtitle = (TextView)view.findViewById(R.id.subtitle);
        }

        protected void populateFrom(Context context, SearchResult searchResult, ViewHolderStyling styling)
        {
            Integer icon = sIsaIcons.get(searchResult.getIsa());

            //icon not cached yet, look it up
            if (icon == null) {
                //looks for a drawable named icon_search_{isa}
                icon = DrawableUtils.loadDrawable(context, "icon_search_", searchResult.getIsa());
                // A result of 0 means no drawable was found, since 0 is never a valid resource id,
                // and the generic icon is used.
                if (icon == 0)
                    icon = R.drawable.icon_search_unknown;

                sIsaIcons.put(searchResult.getIsa(), icon);
            }

            thumbnail.setImageResource(icon);
            title.setText(searchResult.getTitle());
            subtitle.setText(searchResult.getSubtitle());
            // Hidden only when null; an empty subtitle stays visible.
            subtitle.setVisibility(searchResult.getSubtitle() == null ? View.GONE : View.VISIBLE);

            Stylar.get().style(getView(), styling.cellStyle);
            Stylar.get().style(thumbnail, styling.thumbnailStyle);

            // Styles are reapplied on every bind so a recycled row switches correctly between read
            // and unread looks.
            if (searchResult.getFlagMarkedAsRead()) {
                Stylar.get().style(title, styling.titleReadStyle);
                Stylar.get().style(subtitle, styling.subtitleReadStyle);
            } else {
                Stylar.get().style(title, styling.titleStyle);
                Stylar.get().style(subtitle, styling.subtitleStyle);
            }
        }
    }
}
