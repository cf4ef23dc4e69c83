/*
 * Lets the user write a media stream post with text and an optional image, keeping the draft in a
 * presenter and acting as that presenter's screen. Text and image URI restored in onCreate are
 * passed to the presenter when it is built. After that, the text watcher, onPause and
 * onActivityResult push edits into the presenter, and onSaveInstanceState reads them back from it.
 * Camera and gallery picks go through an image helper, which receives the activity and permission
 * results forwarded here. The presenter drives busy state, the send button, the image preview and
 * error dialogs through the screen callbacks.
 */
package com.fendevo.android.core.ui.fragment.mediastream;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welvodex.android.cdac.utils.KeyboardUtils;
import com.welvodex.incrowd.android.framework.fragment.dialogs.GenericDialogFragment;
import com.welvodex.incrowd.android.framework.utils.LoadingUiHelper;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.ErrorCodes;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.MediaStreamProvider;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.MediaStreamComposerPresenter;
import com.fendevo.android.core.presenters.impl.MediaStreamComposerPresenterImpl;
import com.fendevo.android.core.ui.fragment.ScreenFragment;
import com.fendevo.android.core.ui.screens.MediaStreamComposerScreen;
import com.fendevo.android.core.utils.ExternImageHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Fragment for composing new posts
 */

public class MediaStreamComposerFragment extends ScreenFragment<MediaStreamComposerScreen, MediaStreamComposerPresenter> implements MediaStreamComposerScreen, View.OnClickListener
{
	/**
	 * Tag used when showing the discard and no-body dialogs.
	 */
	private static final String TAG = "MediaComposeFragment";
	/**
	 * Menu from the fragment arguments, handed to the presenter in createPresenter.
	 */
	Menu mMenuFromArgs = null;
	private static final String SAVED_STATE_DESCRIPTION = "SAVED_STATE_DESCRIPTION";
	private static final String SAVED_STATE_PHOTO_URI = "SAVED_STATE_URI";

	/**
	 * Draft text and image URI restored from saved state; they stay null on a fresh start and are
	 * only read when the presenter is created.
	 */
	String mSavedText = null;
	Uri mSavedImageUri = null;

	Button mSendButton;
	ImageButton mCameraButton;
	ImageButton mGalleryButton;
	TextView mCharCountText;
	ImageView mImagePreview;
	EditText mComposeText;
	LoadingUiHelper mLoadingUi;
	ExternImageHelper mExternImageHelper;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Read before the saved-state fields so that all inputs for createPresenter are ready once
		// onCreate returns.
		mMenuFromArgs = (Menu)getArguments().getSerializable("incrowd.defines.EXTRA_MENU");

		if (savedInstanceState != null)
		{
			mSavedText = savedInstanceState.getString(SAVED_STATE_DESCRIPTION);
			mSavedImageUri = savedInstanceState.getParcelable(SAVED_STATE_PHOTO_URI);
		}

		// Created once per fragment instance, because the results of the activities and permission
		// requests it starts come back to this fragment.
		mExternImageHelper = new ExternImageHelper(this);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_mediastream_compose, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		mSendButton = (Button)view.findViewById(R.id.send);
		mCameraButton = (ImageButton)view.findViewById(R.id.camera);
		mGalleryButton = (ImageButton)view.findViewById(R.id.gallery);
		mCharCountText = (TextView)view.findViewById(R.id.count);
		mImagePreview = (ImageView)view.findViewById(R.id.image_preview);
		mComposeText = (EditText)view.findViewById(R.id.message);

		// The loading helper is built from the inflated view before the base class continues its
		// view setup.
		mLoadingUi = new LoadingUiHelper(view);
		super.onViewCreated(view, savedInstanceState);

		mSendButton.setOnClickListener(this);
		mCameraButton.setOnClickListener(this);
		mGalleryButton.setOnClickListener(this);
		mImagePreview.setOnClickListener(this);

		// Upper limit shown in the counter label; it only feeds the display string and does not
		// stop typing.
		final int maxCount = getResources().getInteger(R.integer.Integer_Mediastream_Compose_MaxChars);
		mComposeText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}


			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Every keystroke replaces the presenter's message, so the presenter always holds
				// the current text.
				getPresenter().setMessage(s.toString());
				// Fills the format's two placeholders with the current length and the limit.
				mCharCountText.setText(getString(R.string.mediastream_compose_char_count, s.length(), maxCount));
			}


			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});

		// Setting the text fires onTextChanged, which sends the same message back to the presenter
		// and initialises the counter label.
		mComposeText.setText(getPresenter().getMessage());

		// Hides any loading indicator when the view is first shown.
		mLoadingUi.show(false, false);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		KeyboardUtils.showKeyboard(mComposeText);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Pushes the current text into the presenter once more before the keyboard is hidden and
		// the fragment leaves the foreground.
		getPresenter().setMessage(mComposeText.getText().toString());

		KeyboardUtils.hideKeyboard(mComposeText);
	}

	@Override
	public void onDestroyView()
	{
		// Releases the view references so the destroyed view hierarchy is not kept reachable
		// through this fragment.
		mSendButton = null;
		mCameraButton = null;
		mGalleryButton = null;
		mImagePreview = null;
		mComposeText = null;
		mCharCountText = null;
		mLoadingUi = null;

		super.onDestroyView();
	}

	@Override
	public boolean onBackItemSelected()
	{
		// With text or an image present, back is consumed and the user is asked to confirm the
		// discard; with no contents, false lets normal back handling pop the screen.
		if (true == getPresenter().hasContents())
		{
			showDiscardDialog();
			return true;
		}
		return false;
	}

	@Override
	public boolean onBackPressed()
	{
		if (true == getPresenter().hasContents())
		{
			showDiscardDialog();
			return true;
		}
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Saved from the presenter rather than from the fields, so the latest edits and the latest
		// picked image survive recreation and return through onCreate.
		outState.putString(SAVED_STATE_DESCRIPTION, getPresenter().getMessage());
		outState.putParcelable(SAVED_STATE_PHOTO_URI, getPresenter().getImageUri());
	}

	// **********************************************************************************************
	//  PRESENTER STUFF CALLED BY PRESENTER
	// **********************************************************************************************

	@Override
	public MediaStreamComposerPresenter createPresenter()
	{
		// Combines the menu, the shared media stream provider and the restored draft; it relies on
		// onCreate having set these fields.
		return new MediaStreamComposerPresenterImpl(mMenuFromArgs, DataProviderHolder.getInstance().get(MediaStreamProvider.class), mSavedText, mSavedImageUri, getActivity());
	}

	@Override
	public String getTitle()
	{
		return getString(R.string.menu_mediastream_compose);
	}

	private void showDiscardDialog()
	{
		// Only the positive button closes the screen and drops the draft; any other choice just
		// closes the dialog.
		GenericDialogFragment.newDialog(new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (DialogInterface.BUTTON_POSITIVE == which)
					dismissScreen();
			}
		}, getString(R.string.dialog_mediastream_compose_discard_title), getString(R.string.dialog_mediastream_compose_discard_message), R.string.dialog_mediastream_compose_discard_positive, R.string.dialog_mediastream_compose_discard_negative).show(getFragmentManager(), TAG);
	}

	@Override
	public void showNoBodyDialog()
	{
		// Shown when a post has no body; the negative button sends anyway by calling send(true),
		// and the positive button only closes the dialog.
		GenericDialogFragment.newDialog(new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (DialogInterface.BUTTON_NEGATIVE == which)
					getPresenter().send(true);
			}
		}, getString(R.string.dialog_mediastream_compose_no_body_title), getString(R.string.dialog_mediastream_compose_no_body_message), R.string.dialog_mediastream_compose_no_body_positive, R.string.dialog_mediastream_compose_no_body_negative).show(getFragmentManager(), TAG);
	}

	@Override
	public void showBusy(boolean show)
	{
		// While busy, image picking and the preview are disabled; the send button is controlled
		// separately through enableSend.
		mLoadingUi.show(show, true);
		mCameraButton.setEnabled(!show);
		mGalleryButton.setEnabled(!show);
		mImagePreview.setEnabled(!show);
	}

	@Override
	public void enableSend(boolean enable)
	{
		mSendButton.setEnabled(enable);
	}

	@Override
	public void updateImagePreview(Uri imageUri)
	{
		// A non-null URI shows the preview and loads it asynchronously; null clears the bitmap and
		// removes the preview from the layout.
		if (imageUri != null)
		{
			mImagePreview.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(imageUri.toString(), mImagePreview);
		}
		else
		{
			mImagePreview.setImageBitmap(null);
			mImagePreview.setVisibility(View.GONE);
		}
	}

	@Override
	public void dismissScreen()
	{
		// Pops the back stack synchronously, so the screen is gone when this returns.
		getFragmentManager().popBackStackImmediate();
	}

	@Override
	public void onError(IncrowdException e)
	{
		// Only a failed post gets the composer's own dialog; every other error code goes to the
		// base class handling.
		if (ErrorCodes.APP_MEDIA_STREAM_POST_FAILED == e.getCode())
		{
			GenericDialogFragment.newDialog(getString(R.string.mediastream_compose_error_title), getString(R.string.mediastream_compose_error_message), R.string.mediastream_compose_error_ok).show(getFragmentManager(), "MediaComposeError");
		}
		else
		{
			super.onError(e);
		}
	}

	// **********************************************************************************************
	//  UI STUFF
	// **********************************************************************************************

	@Override
	public void onClick(View v)
	{
		// Views are matched by reference against the stored buttons; a click on any other view,
		// including the preview, does nothing.
		if (v == mSendButton)
		{
			getPresenter().send(false);
		}
		else if (v == mCameraButton)
		{
			mExternImageHelper.fromCamera();
		}
		else if (v == mGalleryButton)
		{
			mExternImageHelper.fromGallery();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// A null result means no image came back from this activity result, and the presenter
		// keeps its current image.
		final Uri fileUri = mExternImageHelper.onActivityResult(requestCode, resultCode, data);

		if (null != fileUri)
			getPresenter().setImageUri(fileUri);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Forwarded to the helper so it can continue the camera or gallery flow that needed the
		// permission.
		mExternImageHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

}
