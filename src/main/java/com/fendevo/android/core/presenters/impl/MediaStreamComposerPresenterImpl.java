/*
 * Holds the draft of a new media stream post, its text and optional image, and posts it through
 * the provider for the given menu. The presenter listens to the provider while a screen is
 * attached or an upload is running. detachScreen keeps the listener during an upload so the result
 * is still received, and onUpdate or onError then either hands the outcome to an attached screen
 * or unregisters. Every state change goes through updateScreen, which refreshes the busy indicator
 * and the send button.
 */
package com.fendevo.android.core.presenters.impl;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.welvodex.incrowd.android.framework.app.AnalyticsController;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.Listener;
import com.fendevo.android.core.dataproviders.MediaStreamProvider;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.MediaStreamComposerPresenter;
import com.fendevo.android.core.ui.screens.MediaStreamComposerScreen;

public class MediaStreamComposerPresenterImpl extends BasePresenter<MediaStreamComposerScreen>
		implements MediaStreamComposerPresenter, Listener {

	String mMessage;
	Uri mImageUri;
	boolean mIsUploading;
	MediaStreamProvider mStreamProvider;
	Menu mMenu;

	/**
	 * Read once from an integer resource in the constructor; caps the message length allowed
	 * before send is enabled.
	 */
	final int mMaxCharCount;

	public MediaStreamComposerPresenterImpl(Menu menu, MediaStreamProvider streamProvider, String initialMessage,
	                                        Uri initialImageUri, Context context) {
		mMenu = menu;
		mStreamProvider = streamProvider;
		mMessage = initialMessage;
		mImageUri = initialImageUri;

		mMaxCharCount = context.getResources().getInteger(R.integer.Integer_Mediastream_Compose_MaxChars);
	}

	@Override
	public void attachScreen(@NonNull MediaStreamComposerScreen screen) {
		super.attachScreen(screen);
		// Listening while a screen is attached or an upload runs; a listener kept across a detach
		// for a running upload is still registered here.
		if (!mIsUploading) {
			mStreamProvider.addUpdateListener(this);
		}
		updateScreen(true);
	}

	@Override
	public void detachScreen() {
		if (!mIsUploading) {
			mStreamProvider.removeUpdateListener(this);
		}
		super.detachScreen();
	}

	@Override
	public void send(boolean noMessage) {
		// A second send while an upload runs does nothing.
		if (true == mIsUploading) {
			return;
		}
		// An item is not allowed to be empty
		if (TextUtils.isEmpty(mMessage) && mImageUri == null) {
			return;
		}

		// Optionally ask the user if he really wants to send a
		// message without a body(only possible if there is an image)
		if (TextUtils.isEmpty(mMessage) && noMessage == false) {
			if (isScreenAttached()) {
				getScreen().showNoBodyDialog();
			}
			return;
		}

		final AnalyticsController analyticsController = AnalyticsController.getInstance();
		analyticsController.trackEvent("Mediastream", "send-message", null, null);

		mStreamProvider.postItem(mMenu.getObjectId(), mMessage, mImageUri);
		// From here until a posted or error update arrives, send is blocked and the screen shows
		// busy.
		setIsUploading(true);
	}

	@Override
	public boolean hasContents() {
		return !TextUtils.isEmpty(mMessage) || mImageUri != null;
	}

	@Override
	public void setMessage(String message) {
		mMessage = message;
		updateScreen(false);
	}

	@Override
	public String getMessage() {
		return mMessage;
	}

	@Override
	public Uri getImageUri() {
		return mImageUri;
	}

	@Override
	public void setImageUri(Uri imageUri) {
		mImageUri = imageUri;
		updateScreen(true);
	}

	protected void setIsUploading(boolean isUploading) {
		mIsUploading = isUploading;
		updateScreen(false);
	}

	protected void updateScreen(boolean updateImage) {
		if (isScreenAttached()) {
			getScreen().showBusy(mIsUploading);
			// Send is enabled only when idle, with text or an image, and with text no longer than
			// the limit; for a limit of 200, a 200-character message enables it and 201 disables
			// it. A null message passes the length check, so an image alone is enough.
			getScreen().enableSend(!mIsUploading && hasContents()
					&& (mMessage == null || mMessage.length() <= mMaxCharCount));

			if (updateImage) {
				getScreen().updateImagePreview(mImageUri);
			}
		}
	}

	@Override
	public void onUpdate(DataProvider provider, UpdateArgs args) {
		if (provider instanceof MediaStreamProvider && args instanceof MediaStreamProvider.MediaStreamItemPostedArgs) {
			setIsUploading(false);

			if (isScreenAttached()) {
				getScreen().dismissScreen();
			} else {
				// With no screen, the listener kept across the detach is removed here; with a
				// screen, detachScreen removes it later because uploading is now false.
				mStreamProvider.removeUpdateListener(this);
			}
		}
	}

	@Override
	public void onError(DataProvider provider, IncrowdException error) {
		if (provider instanceof MediaStreamProvider) {
			setIsUploading(false);

			if (isScreenAttached()) {
				getScreen().onError(error);
			} else {
				// As on success: the error goes to an attached screen, otherwise the listener is
				// dropped and the error is not shown.
				mStreamProvider.removeUpdateListener(this);
			}
		}
	}
}
