/*
 * Jackson models for the contacts API, built on the generic Extras types. The response classes
 * bind the "user-extras-definition-collection", "contact-collection" and "contact" keys.
 * ContactJson and ContactDefinitionJson copy their parsed fields into the Contact and
 * ContactDefinition models through updateModel.
 */
package com.fendevo.android.core.api.responsemodels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fendevo.android.core.model.Contact;
import com.fendevo.android.core.model.ContactDefinition;
import com.fendevo.android.core.model.Extras;
import com.fendevo.android.core.model.ExtrasDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Json classes for the contacts API
 *
 */
public class ContactApiResponses {
  public static class ContactDefinitionGetResponse extends ExtrasApiResponses.ExtrasDefinitionGetResponse<ContactDefinitionJson> {
    @JsonProperty("user-extras-definition-collection")
    private List<ContactDefinitionJson> definitions = null;

    @Override
    public List<ContactDefinitionJson> getDefinitions() {
      // Returns a new list each time, so changes by callers do not reach the parsed field.
      return new ArrayList<ContactDefinitionJson>(definitions);
    }
  }

  public static class ContactGetResponse extends ExtrasApiResponses.ExtrasGetResponse<ContactJson> {
    @JsonProperty("contact-collection")
    private List<ContactJson> contacts = null;

    @Override
    public ArrayList<ContactJson> getList() {
      // Hands out a copy of the parsed "contact-collection" list, not the field itself.
      return new ArrayList<ContactJson>(contacts);
    }
  }

  public static class ContactDetailsGetResponse extends ExtrasApiResponses.ExtrasDetailsGetResponse<ContactJson> {
    @JsonProperty("contact")
    ContactJson contact = null;

    @Override
    public ContactJson getExtrasObject() {
      return contact;
    }
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class ContactJson extends ExtrasApiResponses.ExtrasJson {
    @JsonProperty("alias")
    private String alias = null;

    @JsonProperty("username")
    private String username = null;

    @JsonProperty("profile_picture")
    private FilesJson.ThumbnailJson profilePicture = null;

    public String getAlias() {
      return alias;
    }

    public String getUsername() {
      return username;
    }

    public FilesJson.ThumbnailJson getProfilePicture() {
      return profilePicture;
    }

    /**
     * The model passed in must be a Contact, or the cast throws ClassCastException. The parameter
     * shadows nothing here, because the extras map is read through getExtras.
     */
    @Override
    public void updateModel(Extras extras) {


      FilesJson.ThumbnailJson profilePicture = this.profilePicture;
      // A contact without a picture stores a null Uri. Otherwise the thumbnail hash is wrapped
      // into an image loader Uri.
      String profilePictureUri = profilePicture != null ? profilePicture.generateUri() : null;
      ((Contact)extras).updateModel(id, modified, created,
          getMenuId(),
          getDeletedDate(),
          getExtras(),
          alias,
          username,
          profilePictureUri );
    }
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class ContactDefinitionJson extends ExtrasApiResponses.ExtrasDefinitionJson {
    @JsonProperty("permissions")
    private Integer permissions = null;

    public Integer getPermissions() {
      return permissions;
    }

    /**
     * The model passed in must be a ContactDefinition. It receives the base definition fields plus
     * the contact-specific permissions value.
     */
    @Override
    public void updateModel(ExtrasDefinition definition) {
      ((ContactDefinition)definition).updateDefinition(id, modified, created,
          getKey(),
          getDisplayName(),
          getOptions(),
          getType(),
          getWeight(),
          permissions);
    }
  }
}
