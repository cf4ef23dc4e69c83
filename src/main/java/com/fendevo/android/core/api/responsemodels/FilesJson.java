/*
 * Jackson models for file references that share a filename, content hash and mime type. Each
 * public type turns its hash into a loader Uri through its own ImageLoaderFactory wrapper.
 * Attachments also copy their data into an Attachment model.
 */
package com.fendevo.android.core.api.responsemodels;

import com.welvodex.incrowd.android.framework.imageloader.ImageLoaderFactory;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fendevo.android.core.model.Attachment;

import java.io.Serializable;
import java.util.Locale;

public class FilesJson {

  @JsonIgnoreProperties(ignoreUnknown = true)
  private static abstract class BaseFileJson extends BaseJson implements Serializable {
    private static final long serialVersionUID = 7300085905896774796L;

    @JsonProperty("filename")
    public String filename = null;

    @JsonProperty("hash")
    public String hash = null;

    @JsonProperty("mime")
    public String mimeType = null;
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class MenuGraphicJson extends BaseFileJson {
    private static final long serialVersionUID = 1530168675012014772L;

    public MenuGraphicJson() {
    }

    /**
     * For example, whitelabel 3, menu 7 and hash "h" build "whitelabel/3/menu/7/graphic/h/binary",
     * which MENU_GRAPHIC then wraps.
     */
    public String generateUri(Integer whitelabelId, Integer menuId) {
      return ImageLoaderFactory.MENU_GRAPHIC.wrap(String.format(Locale.US, "whitelabel/%d/menu/%d/graphic/%s/binary", whitelabelId, menuId, hash));
    }
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class AttachmentJson extends BaseFileJson {
    private static final long serialVersionUID = 3853258305712305189L;

    @JsonProperty("offline_available")
    public Boolean offline_available = null;

    public AttachmentJson() {
    }

    /**
     * Unlike menu graphics, only the hash is wrapped, with no whitelabel or menu path.
     */
    public String generateUri() {
      return ImageLoaderFactory.ATTACHMENT.wrap(hash);
    }

    /**
     * The caller supplies the sort order, because it is not part of the JSON.
     */
    public void updateModel(Attachment attachment, Integer sortorder) {
      attachment.update(generateUri(), hash, mimeType, filename, offline_available, sortorder);
    }
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class ThumbnailJson extends BaseFileJson {
    private static final long serialVersionUID = 8978714496064322355L;

    public ThumbnailJson() {
    }

    /**
     * Used by contacts, events and the profile picture upload to turn a thumbnail hash into a
     * loader Uri.
     */
    public String generateUri() {
      return ImageLoaderFactory.THUMBNAIL.wrap(hash);
    }
  }
}
