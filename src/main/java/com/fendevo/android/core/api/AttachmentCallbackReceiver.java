/*
 * Adapts CallbackReceiver dispatch to attachment downloads. Each callback pulls the Attachment
 * serialized under "EXTRA_ATTACHMENT" from the broadcast and forwards it to the attachment-aware
 * overload. Broadcasts without an Attachment are dropped silently.
 */
package com.fendevo.android.core.api;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.model.Attachment;

import java.io.Serializable;

public abstract class AttachmentCallbackReceiver extends CallbackReceiver {

	public abstract void onError(Intent intent, IncrowdException e, Attachment att);
	public abstract void onSuccess(Intent intent, Attachment att);
	
	public void onProgress(Intent intent, Attachment att, float progress) {}
	
	public void register(Context context) {
		// Listens for the DownloadAttachmentJob callback action.
		this.register(context, new IntentFilter(DownloadAttachmentJob.JOB_CALLBACK));
	}
	
	@Override
	public void onSuccess(Intent intent) {
		Attachment att = attachmentFromIntent(intent);
		
		if(att != null)
			onSuccess(intent, att);
	}

	@Override
	public void onProgress(Intent intent) {
		Attachment att = attachmentFromIntent(intent);
		
		if(att != null)
			onProgress(intent, att, intent.getFloatExtra(DownloadFileJob.EXTRA_PROGRESS, -1));
	}

	@Override
	public void onError(Intent intent, IncrowdException e) {
		Attachment att = attachmentFromIntent(intent);
		
		if(att != null)
			onError(intent, e, att);
	}
	
	/**
	 * Returns null when the extra is missing or holds another type, which makes the callbacks skip
	 * the broadcast.
	 */
	static Attachment attachmentFromIntent(Intent intent) {
		Attachment att = null;
		
		Serializable ser = intent.getSerializableExtra("EXTRA_ATTACHMENT");
		if(ser instanceof Attachment)
			att = (Attachment)ser;
		
		return att;
	}
}
