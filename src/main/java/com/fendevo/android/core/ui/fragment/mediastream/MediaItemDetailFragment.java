/*
 * Shows one media-stream item: author, relative date, linkified message, like button, like count
 * and the first attachment's image, which can also be opened in a fullscreen overlay. The menu and
 * item ids come from the arguments; a MediaItemSearchDetailPresenter built with them starts
 * loading in onActivityCreated and calls back showLoading, setContent, showContent and onError.
 * setContent stores the item in mItem, which the like, likers and fullscreen actions then use.
 * Hashtag links in the message fetch the menu through MenuProvider before opening a filtered
 * stream, and back closes the fullscreen overlay before anything else.
 */
package com.fendevo.android.core.ui.fragment.mediastream;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.utils.LoadingUiHelper;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.MediaStreamProvider;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.model.MediaAttachment;
import com.fendevo.android.core.model.MediaItem;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.MediaItemDetailPresenter;
import com.fendevo.android.core.presenters.impl.MediaItemSearchDetailPresenter;
import com.fendevo.android.core.ui.fragment.ScreenFragment;
import com.fendevo.android.core.ui.screens.MediaItemDetailScreen;
import com.fendevo.android.core.utils.IncrowdLinkify;
import com.fendevo.android.core.utils.stylar.Stylar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class MediaItemDetailFragment extends ScreenFragment<MediaItemDetailScreen, MediaItemDetailPresenter> implements MediaItemDetailScreen, View.OnClickListener {
    public final String TAG = "MediaItemDetail";

    private LoadingUiHelper mLoadingHelper;
    private ViewGroup mContent;
    private TextView mUsername;
    private TextView mDate;
    private TextView mMessage;
    private ImageView mImage;
    private ImageView mFullscreenImage;
    private Button mCountButton;
    private Button mLikeButton;

    /**
     * Null until the presenter delivers content through setContent.
     */
    private MediaItem mItem;
    /**
     * Both ids are read with Bundle.getInt, so a missing argument becomes 0 rather than null.
     */
    private Integer mMenuId;
    private Integer mItemId;

    IncrowdLinkify.OnClickListener mOnLinkClickedListener = new IncrowdLinkify.OnClickListener() {
        @Override
        public boolean onClick(String url) {
            if (url.startsWith("hashtag://") == true) {
                final String filter = url.replace("hashtag://", "");
                openFilteredStream(filter);
                return true;
            }
            return false;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMenuId = getArguments().getInt("incrowd.defines.EXTRA_MENU_ID");
        mItemId = getArguments().getInt("incrowd.defines.EXTRA_ITEM_ID");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mediastream_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLoadingHelper = new LoadingUiHelper(view);
        mFullscreenImage = (ImageView) view.findViewById(R.id.image_fullscreen);

        mContent = (ViewGroup) view.findViewById(R.id.scrollview);
        mUsername = (TextView) view.findViewById(R.id.username);
        mDate = (TextView) view.findViewById(R.id.date);
        mMessage = (TextView) view.findViewById(R.id.message);
        mImage = (ImageView) view.findViewById(R.id.attachment);
        mLikeButton = (Button) view.findViewById(R.id.like);
        mCountButton = (Button) view.findViewById(R.id.like_count);

        // The fragment listens to all four views; onClick tells them apart by identity.
        mImage.setOnClickListener(this);
        mLikeButton.setOnClickListener(this);
        mCountButton.setOnClickListener(this);
        mFullscreenImage.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Tells the presenter whether an item is already set; on a fresh instance mItem is still
        // null here.
        getPresenter().load(mItem != null);
    }

    @Override
    public void onDestroyView() {
        // After this the released view references are null, so setContent, showLoading and onError
        // must not run until onViewCreated binds them again.
        super.onDestroyView();

        // clean up layout references
        mUsername = null;
        mDate = null;
        mMessage = null;
        mImage = null;
        mCountButton = null;
        mLikeButton = null;
        mLoadingHelper = null;
    }

    @Override
    public boolean onBackPressed() {
        // closeFullScreen returns true only when the overlay was open, so the first back press
        // closes it and the next one goes to the parent.
        return closeFullScreen() || super.onBackPressed();
    }

    @Override
    public MediaItemDetailPresenter createPresenter() {
        return new MediaItemSearchDetailPresenter(DataProviderHolder.getInstance().get(MediaStreamProvider.class), mMenuId, mItemId);
    }

    @Override
    public void onClick(View view) {
        if (mImage == view) {
            // open fullscreen
            openFullscreen();
        } else if (mFullscreenImage == view) {
            // close fullscreen
            closeFullScreen();
        } else if (mLikeButton == view) {
            // like button pressed
            getPresenter().onLikeItem(mItem);
        } else if (mCountButton == view) {
            // open list of likers
            final Intent intent = new Intent();
            // The likers screen gets the menu id and the whole item rather than just the item id.
            intent.putExtra("incrowd.defines.TYPE", "mediastream");
            intent.putExtra("incrowd.defines.LAYOUT", "_mediastream_likers");
            intent.putExtra("incrowd.defines.EXTRA_MENU_ID", mMenuId);
            intent.putExtra("incrowd.defines.EXTRA_ITEM", mItem);
            startFragment(intent);
        }
    }

    public void openFilteredStream(String filter) {
        // Resolves the Menu for mMenuId first, because the intent carries the full menu, not only
        // its id; a lookup failure goes to this screen's onError.
        DataProviderHolder.getInstance().get(MenuProvider.class)
                .getMenu(mMenuId, new Callback<Menu>() {
                    @Override
                    public void onSuccess(Menu menu) {
                        final Intent intent = new Intent();
                        intent.putExtra("incrowd.defines.TYPE", "mediastream");
                        intent.putExtra("incrowd.defines.LAYOUT", "_mediastream_filtered");
                        intent.putExtra("incrowd.defines.EXTRA_MENU", menu);
                        intent.putExtra("incrowd.defines.FILTER", filter);
                        startFragment(intent);
                    }

                    @Override
                    public void onError(IncrowdException cause) {
                        MediaItemDetailFragment.this.onError(cause);
                    }
                });
    }

    @Override
    public void setContent(MediaItem item) {
        // Kept for the like, likers and fullscreen actions.
        mItem = item;

        // set text
        mUsername.setText(mItem.getAliasOrUsername());
        // Relative time from creation to now with second resolution, so a post made under a minute
        // ago reads in seconds.
        mDate.setText(DateUtils.getRelativeTimeSpanString(mItem.getCreatedDate().getTime(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS));
        // A null or empty message hides the text view; otherwise the links in it are made
        // clickable and routed through mOnLinkClickedListener.
        if (TextUtils.isEmpty(item.getMessage())) {
            mMessage.setVisibility(View.GONE);
        } else {
            mMessage.setText(mItem.getMessage());
            mMessage.setVisibility(View.VISIBLE);
            IncrowdLinkify.linkify(mMessage, IncrowdLinkify.ALL, mOnLinkClickedListener);
        }

        // set style and text of like button
        if (Boolean.TRUE.equals(mItem.getDidLike())) {
            // Boolean.TRUE.equals treats a null didLike as not liked.
            Stylar.get().style(mLikeButton, R.style.Button_Mediastream_Cell_Liked);
            mLikeButton.setText(R.string.row_mediastream_liked);
        } else {
            Stylar.get().style(mLikeButton, R.style.Button_Mediastream_Cell_Like);
            mLikeButton.setText(R.string.row_mediastream_like);
        }

        // disable click for count button when nobody liked the item
        mCountButton.setEnabled(mItem.getLikeCount() > 0);
        // The quantity string picks the plural form from the count and formats it in, so 1 gives
        // the singular wording and 5 the plural.
        mCountButton.setText(getResources().getQuantityString(R.plurals.mediastream_like_count, mItem.getLikeCount(), mItem.getLikeCount()));

        // show image if set
        final MediaAttachment attachment = CollectionUtils.first(mItem.getAttachments());
        // Only the first attachment is shown; without one the inline image is hidden.
        if (attachment != null) {
            ImageLoader.getInstance().displayImage(attachment.getLinkUri(), mImage);
        } else {
            mImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoading(boolean fullscreen) {
        // A fullscreen load changes nothing here; only the other case swaps content for progress,
        // without animation.
        if (true == fullscreen) return;

        mLoadingHelper.showLoadingText(true);
        mLoadingHelper.showProgress(true);
        showContent(false, false);
    }

    @Override
    public void showContent() {
        showContent(true, true);
    }

    @Override
    public void onError(IncrowdException cause) {
        DLog.e(TAG, getClass().getSimpleName() + ".onError()", cause);

        // Progress stops but the text stays visible, now carrying the error message.
        mLoadingHelper.showProgress(false);
        mLoadingHelper.showLoadingText(true);

        // A missing item gets its own empty-item text; every other code shows the generic failure
        // text.
        if (ErrorCodes.APP_ITEM_NOT_AVAILABLE == cause.getCode()) {
            mLoadingHelper.setLoadingText(R.string.empty_single_item);
        } else {
            mLoadingHelper.setLoadingText(R.string.loading_failed);
        }

        // Fades out the content and fades in the loading helper's message.
        showContent(false, true);
    }

    private void showContent(boolean show, boolean animated) {
        // Loading UI and content are always shown opposite each other; animated fades the alpha,
        // otherwise it is set at once.
        mLoadingHelper.show(!show, animated);

        if (true == animated) {
            mContent.animate().alpha(show ? 1.0f : 0.0f).start();
        } else {
            mContent.setAlpha(show ? 1.0f : 0.0f);
        }
    }

    protected void openFullscreen() {
        // Does nothing until an item with at least one attachment has loaded.
        if (mItem == null) return;
        // get url
        final MediaAttachment attachment = CollectionUtils.first(mItem.getAttachments());
        if (attachment == null) return;

        // rebuild options for fullscreen view
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.NONE)
                .showImageOnLoading(R.color.Color_Black)
                .considerExifParams(true)
                .build();

        // open image
        final String uri = attachment.getLinkUri();
        // Uses its own options: no scaling, black while loading, EXIF orientation applied. The
        // overlay becomes visible as soon as loading starts, and a failed load closes it again.
        ImageLoader.getInstance().displayImage(uri, mFullscreenImage, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                mFullscreenImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                DLog.e(TAG, getClass().getSimpleName() + ".onLoadingFailed()", failReason.getCause());
                closeFullScreen();
            }
        });
    }

    protected boolean closeFullScreen() {
        // check if fullscreen or not
        if (mFullscreenImage.getVisibility() == View.GONE) {
            return false;
        }

        // exit fullscreen
        mFullscreenImage.setVisibility(View.GONE);
        // Cancels a load still in progress so its image does not appear in the hidden overlay.
        ImageLoader.getInstance().cancelDisplayTask(mFullscreenImage);

        return true;
    }

    @Override
    public String getTitle() {
        return "";
    }
}
