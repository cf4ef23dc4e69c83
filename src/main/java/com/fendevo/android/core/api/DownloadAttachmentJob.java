/*
 * Downloads an attachment's binary by its hash, asking for the android_high and original variants.
 * The file is written where AttachmentController places that attachment.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

import com.welvodex.android.cdac.service.ServiceJob;
import com.fendevo.android.core.app.attachment.AttachmentController;
import com.fendevo.android.core.model.Attachment;

import java.io.File;

public class DownloadAttachmentJob extends DownloadFileJob {
	public static final String JOB_CALLBACK = "api.DownloadAttachmentJob.JOB_CALLBACK";
	
	private Attachment mAttachment = null;
	
	public DownloadAttachmentJob(ServiceJob.ServiceJobManager service, int startId,Intent intent) {
		super(service, startId, intent);
		
		// The attachment must be present; getPath and getFile both dereference it.
		mAttachment = (Attachment) intent.getSerializableExtra("EXTRA_ATTACHMENT");
	}

	@Override
	protected String getPath() {
		// Hash "abc" gives "attachment/abc/binary?variant[]=android_high&variant[]=original"; the
		// query is built in here, and getOptions stays null so no second "?" is added.
		StringBuilder path = new StringBuilder("attachment/")
			.append(mAttachment.getHash())
			.append("/binary?variant[]=android_high&variant[]=original");
		
		return path.toString();
	}
	
	@Override
	protected File getFile() {
		 return AttachmentController.getInstance().get(mAttachment);
	}
}
