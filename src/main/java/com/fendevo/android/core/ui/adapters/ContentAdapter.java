/*
 * Binds a list of Content wrappers to row views for a ListView-style widget. getView reuses a
 * recycled row only when its tag is a holder of exactly the configured class. Otherwise it
 * inflates the layout, builds the holder by reflection through its one-argument View constructor,
 * and stores the holder as the row's tag. The item, the holder and the position then go to the
 * subclass's populate. Subclasses supply populate and a holder class; getRowContent unwraps the
 * bound item.
 */
package com.fendevo.android.core.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import com.welvodex.android.cdac.utils.DLog;

import java.lang.reflect.Constructor;
import java.util.List;

public abstract class ContentAdapter<T, C extends ContentAdapter.Content<T>, VH extends ContentAdapter.ViewHolder> extends ArrayAdapter<C>
{
    /**
     * Compared by exact class equality with the tag's class, so a tag holding a holder subclass or
     * any other object forces a fresh inflate.
     */
    private final Class<? extends ViewHolder> mClazzWrapper;
    private final int mLayoutId;
    private LayoutInflater mLayoutInflater;

    public ContentAdapter(Context context, int resId, Class<? extends VH> clazzWrapper, List<C> list)
    {
        super(context, resId, list);

        mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayoutId = resId;
        mClazzWrapper = clazzWrapper;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent)
    {
        VH viewWrapper;

        //inflate a new row unless the recycled view carries a holder of the expected class.
        if (convertView == null || convertView.getTag() == null || !mClazzWrapper.equals(convertView.getTag().getClass()))
        {
            convertView = mLayoutInflater.inflate(mLayoutId, parent, false);

            try
            {
                // The holder class must declare a constructor taking exactly one View; if it is
                // missing or throws, the exception is logged and null is stored as the tag and
                // passed to populate.
                Constructor<? extends ViewHolder> constructor = mClazzWrapper.getDeclaredConstructor(View.class);

                viewWrapper = (VH)constructor.newInstance(convertView);
            }
            catch (Exception e)
            {
                DLog.e("RowAdapter", "RowAdapter.getView()", e);
                viewWrapper = null;
            }

            // Storing the holder on the view lets the next recycle of this row skip inflation and
            // view lookups.
            convertView.setTag(viewWrapper);
        }
        else
        {
            viewWrapper = (VH)convertView.getTag();
        }

        C content = getItem(position);

        // Runs on every call, fresh or recycled, so populate must set every view state itself and
        // not rely on defaults from inflation.
        populate(content, viewWrapper, position);

        return convertView;
    }

    protected LayoutInflater getLayoutInflater()
    {
        return mLayoutInflater;
    }

    /**
     * Unwraps the row wrapper at this position to the model object it carries.
     */
    public T getRowContent(int position)
    {
        C row = getItem(position);

        return row.getContent();
    }

    public abstract void populate(C row, VH v, int position);

    public interface Content<T>
    {
        T getContent();
    }

    public static abstract class ViewHolder
    {
        View mView;

        public ViewHolder(View view)
        {
            super();

            mView = view;
        }

        public View getView()
        {
            return mView;
        }
    }

    public static class SimpleContent<T> implements Content<T>
    {
        T content;

        @Override
        public T getContent()
        {
            return content;
        }

        /**
         * Wraps one value so a plain list of T can back the adapter without a dedicated Content
         * class.
         */
        public static <T2> SimpleContent<T2> wrap(T2 t) {
            SimpleContent<T2> row = new SimpleContent<>();
            row.content = t;
            return row;
        }
    }
}
