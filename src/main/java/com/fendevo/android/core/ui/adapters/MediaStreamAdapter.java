/*
 * Renders a feed of media posts, each MediaItem wrapped in MediaRowContent. MediaRowViewHolder
 * fills in username, relative date, linkified message, like state and count, delete button, a
 * load-gap control and the first attachment image. Clicks on the image, like, count, delete and
 * load-gap buttons, and on hashtag links, go to the one MediaRowListener given at construction.
 * populateFrom stores the current row and listener in the holder, so a click on a recycled view
 * reports the row it shows now.
 */
package com.fendevo.android.core.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.fendevo.android.core.R;
import com.fendevo.android.core.model.MediaAttachment;
import com.fendevo.android.core.model.MediaItem;
import com.fendevo.android.core.utils.IncrowdLinkify;
import com.fendevo.android.core.utils.stylar.Stylar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MediaStreamAdapter extends ContentAdapter<MediaItem, MediaStreamAdapter.MediaRowContent, MediaStreamAdapter.MediaRowViewHolder>
{
    /**
     * One listener shared by all rows; it is handed to each holder on every bind rather than at
     * holder creation.
     */
    private MediaRowListener mRowListener;

    public MediaStreamAdapter(Context context, @LayoutRes int resId, List<MediaRowContent> rows, MediaRowListener rowListener)
    {
        super(context, resId, MediaRowViewHolder.class, rows);

        mRowListener = rowListener;
    }

    @Override
    public void populate(MediaRowContent mediaRow, MediaRowViewHolder rowWrapper, int position)
    {
        rowWrapper.populateFrom(getContext(), mediaRow, mRowListener, position);
    }

    public static class MediaRowViewHolder extends ViewHolder implements View.OnClickListener
    {
        private final TextView mUsername;
        private final TextView mDate;
        private final TextView mMessage;
        private final ImageView mImage;
        private final Button mLikeButton;
        private final Button mCountButton;
        private final ImageView mDeleteButton;
        private final View mLoadGapContainer;
        private final Button mLoadGapButton;
        private final ProgressBar mLoadGapProgress;
        /**
         * Both are assigned on each populateFrom; they stay null until the first bind, and the
         * click handlers below use them.
         */
        private MediaRowListener mListener;
        private MediaRowContent mContent;

        ///region IncrowdLinkify OnClickListener handling
        IncrowdLinkify.OnClickListener mOnLinkClickedListener = new IncrowdLinkify.OnClickListener() {
            @Override
            public boolean onClick(String href) {
                String hashtagUri = "hashtag://";
                if (href.startsWith(hashtagUri)) {
                    String hashtag = href.replace(hashtagUri, "");
                    mListener.onHashtagClicked(mContent, hashtag);
                    return true;
                }

                return false;
            }
        };

        public MediaRowViewHolder(View view)
        {
            super(view);

            mUsername = (TextView)view.findViewById(R.id.username);
            mDate = (TextView)view.findViewById(R.id.date);
            mMessage = (TextView)view.findViewById(R.id.message);
            mImage = (ImageView)view.findViewById(R.id.attachment);
            mLikeButton = (Button)view.findViewById(R.id.like);
            mCountButton = (Button)view.findViewById(R.id.like_count);
            mDeleteButton = (ImageView)view.findViewById(R.id.delete);
            mLoadGapContainer = view.findViewById(R.id.load_gap_container);
            mLoadGapButton = (Button)view.findViewById(R.id.load_gap);
            mLoadGapProgress = (ProgressBar)view.findViewById(R.id.load_gap_spinner);

            // The holder registers itself once for five views; onClick tells them apart by view
            // id.
            mImage.setOnClickListener(this);
            mLikeButton.setOnClickListener(this);
            mCountButton.setOnClickListener(this);
            mDeleteButton.setOnClickListener(this);
            mLoadGapButton.setOnClickListener(this);
        }

        public void populateFrom(Context context, MediaRowContent mediaRow, MediaRowListener rowListener, int position)
        {
            mListener = rowListener;
            mContent = mediaRow;

            MediaItem mediaItem = mediaRow.getContent();

            mUsername.setText(mediaItem.getAliasOrUsername());

            // A minimum resolution of 1000 ms lets recent posts show spans down to seconds, for
            // example 5 seconds ago.
            mDate.setText(DateUtils.getRelativeTimeSpanString(mediaItem.getCreatedDate().getTime(), System.currentTimeMillis(), 1000));


            // A null or empty message hides the view; otherwise the text is replaced and linkified
            // again on each bind, since setting new text drops earlier link spans.
            if (TextUtils.isEmpty(mediaItem.getMessage()))
            {
                mMessage.setVisibility(View.GONE);
            }
            else
            {
                mMessage.setText(mediaItem.getMessage());
                mMessage.setVisibility(View.VISIBLE);

                IncrowdLinkify.linkify(mMessage, IncrowdLinkify.ALL, mOnLinkClickedListener);
            }

            // A null like state counts as not liked.
            if (Boolean.TRUE.equals(mediaItem.getDidLike()))
            {
                // Both branches set style and text, so a recycled row never keeps the previous
                // row's like state.
                Stylar.get().style(mLikeButton, R.style.Button_Mediastream_Cell_Liked);
                mLikeButton.setText(R.string.row_mediastream_liked);
            }
            else
            {
                Stylar.get().style(mLikeButton, R.style.Button_Mediastream_Cell_Like);
                mLikeButton.setText(R.string.row_mediastream_like);
            }

            // INVISIBLE rather than GONE keeps the button's space, so rows line up the same
            // whether or not the post can be deleted.
            if (true == mediaItem.isFromCurrentUser())
                mDeleteButton.setVisibility(View.VISIBLE);
            else
                mDeleteButton.setVisibility(View.INVISIBLE);

            // Disabled at zero likes; getQuantityString picks the plural form by count and formats
            // the count into it, so 1 and 5 get different wording.
            mCountButton.setEnabled(mediaItem.getLikeCount()>0);
            mCountButton.setText(context.getResources().getQuantityString(R.plurals.mediastream_like_count, mediaItem.getLikeCount(), mediaItem.getLikeCount()));

            // The spinner is hidden and the button re-enabled because a recycled view may still
            // show the loading state left by an earlier click.
            if (true == mediaItem.getGapAfterItem())
            {
                mLoadGapContainer.setVisibility(View.VISIBLE);
                mLoadGapButton.setVisibility(View.VISIBLE);
                mLoadGapProgress.setVisibility(View.GONE);
                mLoadGapButton.setEnabled(true);
            }
            else
            {
                // The container is collapsed, so its children are hidden without resetting them
                // one by one.
                mLoadGapContainer.setVisibility(View.GONE);
                mLoadGapButton.setEnabled(false);
            }

            //only the first attachment is shown
            MediaAttachment attachment = CollectionUtils.first(mediaItem.getAttachments());

            // A null result means no attachment, and the image view is collapsed.
            if (attachment != null)
            {
                ImageLoader.getInstance().displayImage(attachment.getLinkUri(), mImage);
                mImage.setVisibility(View.VISIBLE);
            }
            else
            {
                // Cancelling the pending load stops an earlier request for this recycled ImageView
                // from filling it with another row's image after the drawable is cleared.
                ImageLoader.getInstance().cancelDisplayTask(mImage);

                mImage.setImageDrawable(null);
                mImage.setVisibility(View.GONE);
                mImage.invalidate();
            }
        }

        @Override
        public void onClick(View v) {
            int viewId = v.getId();

            // Each branch reports the row bound at click time, not the row the holder was created
            // for.
            if (viewId == R.id.like)
            {
                mListener.onLikeButtonClicked(mContent);
            }
            else if (viewId == R.id.like_count)
            {
                mListener.onLikeCountClicked(mContent);
            }
            else if (viewId == R.id.attachment)
            {
                mListener.onImageClicked(mContent);
            }
            else if (viewId == R.id.delete)
            {
                mListener.onDeleteButtonClicked(mContent);
            }
            else if (viewId == R.id.load_gap)
            {
                // Showing the spinner and disabling the button blocks repeat requests until the
                // row is bound again, when populateFrom resets both.
                mLoadGapProgress.setVisibility(View.VISIBLE);
                mLoadGapButton.setEnabled(false);
                mListener.onLoadMoreButtonClicked(mContent);
            }
        }
    }

    /**
     * Callbacks for every row action; each one gets the row wrapper so the handler can reach its
     * MediaItem.
     */
    public interface MediaRowListener
    {
        void onLikeButtonClicked(MediaRowContent row);
        void onLikeCountClicked(MediaRowContent row);
        void onImageClicked(MediaRowContent row);
        void onDeleteButtonClicked(MediaRowContent row);
        void onLoadMoreButtonClicked(MediaRowContent row);
        void onHashtagClicked(MediaRowContent row, String hashtag);
    }

    public static class MediaRowContent implements Content<MediaItem>
    {
        private MediaItem content;

        public MediaRowContent(MediaItem content)
        {
            this.content = content;
        }

        @Override
        public MediaItem getContent()
        {
            return content;
        }
    }
}
