/*
 * Shows a single item as HTML. Setting an item pushes it to the screen, starts downloads for
 * missing offline attachments, and builds the HTML in a background task. The task's callback
 * stores the HTML and shows it. mItem, mHtmlContent and mLoadHtmlTask together decide whether to
 * start a load, show content, or wait. While a screen is attached, an attachment receiver resends
 * the HTML when an attachment of this item becomes offline-available. The handleError override
 * hides most errors once HTML exists or is being built.
 */
package com.fendevo.android.core.presenters.impl;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.api.AttachmentCallbackReceiver;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.app.attachment.AttachmentController;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.ItemProvider;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.model.Attachment;
import com.fendevo.android.core.model.Item;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.ItemDetailPresenter;
import com.fendevo.android.core.ui.screens.ItemDetailScreen;

import java.util.List;

public class ItemDetailPresenterImpl<ItemType extends Item, ProviderType extends ItemProvider<ItemType>> extends BaseContentPresenter<ItemType, ItemDetailScreen<ItemType>> implements
		ItemDetailPresenter<ItemType>
{
    private Menu						mMenu;
    private ProviderType				mItemProvider;
    private ItemType					mItem;

    private String						mHtmlContent;
    private LoadItemHtmlAsync			mLoadHtmlTask;

    /**
     * Both methods act only for attachments whose item id matches the current item's id. onSuccess
     * resends the stored HTML and does not rebuild it.
     */
    private AttachmentCallbackReceiver	mAttachmentReceiver = new AttachmentCallbackReceiver() {
		@Override
		public void onError(Intent startIntent, IncrowdException error, Attachment attachment)
		{
            ItemType item = getItem();
			if (attachment != null && item != null && attachment.getItemId().equals(item.getObjectId()))
			{
				ItemDetailPresenterImpl.this.handleError(error);
			}
		}

		@Override
		public void onSuccess(Intent startIntent, Attachment attachment)
		{
            ItemType item = getItem();
			if (attachment != null && item != null && attachment.getItemId().equals(item.getObjectId())
					&& attachment.isOfflineAvailable())
			{
				itemContentsChanged();
			}
		}
	};

	LoadItemHtmlAsync.OnLoadItemHtmlAsyncComplete mHtmlContentCallback = new LoadItemHtmlAsync.OnLoadItemHtmlAsyncComplete() {
        @Override
        public void onLoadComplete(String html) {
            // The task reference is cleared first in both paths. On success,
            // loadOrShowItemContents then takes the have-content branch. On failure, handleError
            // sees no running task and can forward the error.
            stopLoadContentHtmlAsync();
            setHtmlContentCreated(html);
        }

        @Override
        public void onLoadFailed(IncrowdException e) {
            stopLoadContentHtmlAsync();
            handleError(e);
        }
    };

    public ItemDetailPresenterImpl(ProviderType provider, Menu menu, ItemType object)
    {
        mItemProvider = provider;
        mMenu = menu;
        mItem = object;

        registerProviderForUpdates(mItemProvider);
    }

	@Override
	public void attachScreen(@NonNull ItemDetailScreen<ItemType> screen)
	{
		// The superclass subscribes the item provider. If an item was passed in, setContent starts
		// the HTML pipeline; otherwise the loader stays until content arrives.
		super.attachScreen(screen);
		this.mAttachmentReceiver.register(LibraryApp.getCurrent());
		showLoading();

		if (mItem != null)
		{
			setContent(mItem);
		}
	}

	@Override
	public void detachScreen()
	{
		// Cancels the HTML task before unregistering so its callback does not run against a
		// detached presenter.
		stopLoadContentHtmlAsync();
		mAttachmentReceiver.unregister(LibraryApp.getCurrent());
		super.detachScreen();
	}

	@Override
	public String getDisplayTitle()
	{
		// Uses the item title, else the menu title, else an empty string.
		String title = "";

		if (mItem != null)
		{
			title = mItem.getTitle();
		}
		else if (mMenu != null)
		{
			title = mMenu.getTitle();
		}

		return title;
	}

	@Override
	protected void reloadContent()
	{
		super.reloadContent();
		if (mItem != null)
		{
			// Without an item there is no id to fetch by, so nothing is reloaded. The fetched item
			// comes back through mGetItemCallback into setContent.
			mItemProvider.getItem(mItem.getObjectId(), mGetItemCallback);
		}
	}

	Callback<ItemType> mGetItemCallback = new Callback<ItemType>()
	{
		@Override
		public void onSuccess(ItemType response)
		{
			setContent(response);
		}

		@Override
		public void onError(IncrowdException e)
		{
			handleError(e);
		}
	};

	@Override
	public void onUpdate(DataProvider provider, UpdateArgs updateDetails)
	{
		// Every update from the item provider reloads the item, whatever the update args.
		if (mItemProvider == provider)
		{
			reloadContent();
		}
	}

	protected ProviderType getItemProvider()
	{
		return mItemProvider;
	}

    protected void setMenu(Menu menu) {
        mMenu = menu;
    }

	@Override
	public Menu getMenu()
	{
		return mMenu;
	}

	@Override
	public ItemType getItem()
	{
		return mItem;
	}

	@Override
	public void getSocialCount()
	{
		if (mItem != null && mMenu != null)
		{
			// Reads mMenu with a null check, like markItemAsOpened.
			getItemProvider().updateItemSocialCount(mMenu.getObjectId(), mItem.getObjectId());
		}
	}

    @Override
    public void setContent(ItemType item) {
        mItem = item;

        // The item is passed to the screen even when null. A null item then yields
        // APP_ITEM_NOT_AVAILABLE, which handleError always forwards.
        super.setContent(mItem);

        if(mItem != null) {
			loadOrShowItemContents();
		} else {
            handleError(new IncrowdException(ErrorCodes.APP_ITEM_NOT_AVAILABLE, "No item found..."));
        }
    }

	protected void loadOrShowItemContents()
	{
		if (mItem != null)
		{
			// There are three states. With no HTML and no task, downloads and the HTML task start.
			// With HTML present, it is pushed and shown. With a task running and no HTML, nothing
			// happens until its callback.
			if (mHtmlContent == null && mLoadHtmlTask == null)
			{
				// Start the downloads and load the HTML content
				downloadMissingInlineAttachments();
				loadContentHtmlAsync();
			}
			else if (mHtmlContent != null)
			{
				// We already have content, so we can display right away
				itemContentsChanged();
				showContent();
			}
		}
	}

	protected void itemContentsChanged()
	{
		if (isScreenAttached())
		{
			getScreen().setHtmlContent(mHtmlContent);
		}
	}

	@Override
	public void markItemAsOpened()
	{
		if (mItem != null && mMenu != null)
		{
			mItemProvider.markItemAsOpened(mMenu.getObjectId(), mItem.getObjectId());
		}
	}

	protected void downloadMissingInlineAttachments()
	{
        ItemType item = getItem();
        if (item != null && item.getAttachments() != null)
        {
            AttachmentController controller = AttachmentController.getInstance();
            List<Attachment> list = item.getAttachments();
            int size = list.size();
            for (int i = 0; i < size; i++)
			{
				Attachment attachment = list.get(i);
				// The condition is true only when the attachment is marked offline-available and
				// the controller does not have it yet. Those are the attachments downloaded here.
				if (!(true != attachment.isOfflineAvailable() || controller.isAttachmentAvailable(attachment)))
				{
					controller.downloadAttachment(LibraryApp.getCurrent(), attachment);
				}
            }
        }
    }

	protected void loadContentHtmlAsync()
	{
		// A second call while a task exists is ignored.
		if (mLoadHtmlTask == null)
		{
			mLoadHtmlTask = new LoadItemHtmlAsync(LibraryApp.getCurrent(), getMenu(), getItem(), mHtmlContentCallback);
			mLoadHtmlTask.execute();
		}
	}

	protected void setHtmlContentCreated(String html)
	{
		mHtmlContent = html;
        // The task reference is already cleared here, so this call takes the have-content branch
        // and shows the HTML.
        loadOrShowItemContents();
    }

	protected void stopLoadContentHtmlAsync()
	{
		if (mLoadHtmlTask != null)
		{
			mLoadHtmlTask.cancel(true);
			// Dropping the reference lets a later loadContentHtmlAsync start a new task.
			mLoadHtmlTask = null;
		}
	}

	/**
	 * Errors with code 30 or 31 are always passed to the parent. Other errors are
	 * suppressed if we already have content loaded or are loading it, otherwise
	 * they are passed to the parent.
	 */
	@Override
	public void handleError(IncrowdException error)
	{
		if (ErrorCodes.APP_ITEM_HTML_NOT_CREATED == error.getCode() || ErrorCodes.APP_ITEM_NOT_AVAILABLE == error.getCode())
		{
			super.handleError(error);
		}
		else if (mItem == null || (TextUtils.isEmpty(mHtmlContent) && mLoadHtmlTask == null))
		{
			super.handleError(error);
		}
	}
}
