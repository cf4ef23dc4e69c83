package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.responsemodels.FilesJson;

public interface UserUpdateProfilePictureProcessor extends DataProcessor {

    void processProfilePicture(FilesJson.ThumbnailJson picture);
}
