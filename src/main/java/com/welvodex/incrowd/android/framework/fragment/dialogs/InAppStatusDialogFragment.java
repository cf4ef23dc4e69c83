/*
 * Shows a status message from the server as an alert. A blocking message gets no OK button. A
 * message with a link gets a neutral button that opens the link's href with ACTION_VIEW and keeps
 * the dialog open. When no message arrives in the arguments, the fragment turns off its dialog and
 * dismisses itself at once.
 */
package com.welvodex.incrowd.android.framework.fragment.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.fendevo.android.core.R;
import com.fendevo.android.core.api.responsemodels.StatusMessageApiResponses;

public class InAppStatusDialogFragment extends AppCompatDialogFragment implements DialogInterface.OnClickListener
{
	private StatusMessageApiResponses.StatusMessage mStatusMessage = null;


	public static InAppStatusDialogFragment newDialog(@NonNull  StatusMessageApiResponses.StatusMessage response)
	{
		InAppStatusDialogFragment fragment = new InAppStatusDialogFragment();

		Bundle args = new Bundle();
		args.putSerializable("incrowd.intent.extra.in_app_status", response);

		fragment.setArguments(args);

		return fragment;
	}


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		// Checked before reading, so a fragment created without newDialog ends up with a null
		// message instead of failing here.
		if (null != args && args.containsKey("incrowd.intent.extra.in_app_status"))
		{
			mStatusMessage = (StatusMessageApiResponses.StatusMessage) getArguments().getSerializable("incrowd.intent.extra.in_app_status");
		}

		if (null == mStatusMessage)
		{
			// Turning off the dialog before dismissing keeps the fragment from building one,
			// because onCreateDialog reads mStatusMessage without a null check.
			setShowsDialog(false);
			dismissAllowingStateLoss();
		}
	}


	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setMessage(mStatusMessage.getMessage());

		// A blocking message gets no OK button, so no button closes it.
		if (mStatusMessage.isBlocking())
		{
			builder.setCancelable(false);
		}
		else
		{
			builder.setPositiveButton(R.string.ok, null);
		}

		if (mStatusMessage.hasLink())
		{
			// The null listener is replaced in onShow below with one that does not close the
			// dialog.
			builder.setNeutralButton(mStatusMessage.getLink().getCaption(), null);
		}

		final AlertDialog alertDialog = builder.create();

		// Handle the neutral button ourselves so the dialog stays open after opening the link.
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(final DialogInterface dialog)
			{
				// Setting the button's view listener directly bypasses AlertDialog's own click
				// handling, which would close the dialog after the click.
				alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						InAppStatusDialogFragment.this.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
					}
				});
			}
		});

		return alertDialog;
	}


	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// hasLink is checked again, so a neutral click on a message without a link does nothing.
		if (DialogInterface.BUTTON_NEUTRAL == which && mStatusMessage.hasLink())
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(mStatusMessage.getLink().getHref()));

			startActivity(intent);
		}
	}
}
