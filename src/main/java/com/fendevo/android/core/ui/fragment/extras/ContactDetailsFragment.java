/*
 * Shows one contact: the generic extras rows built by the parent, plus a profile picture and an
 * alias. The arguments decide where the data comes from. A search-detail layout loads the contact
 * by menu id and item id through the contact provider, and any other layout uses the Contact
 * object passed in the arguments. The menu argument supplies only the title.
 */
package com.fendevo.android.core.ui.fragment.extras;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fendevo.android.core.R;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.dataproviders.ContactProvider;
import com.fendevo.android.core.model.Contact;
import com.fendevo.android.core.model.ContactDefinition;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.ExtrasDetailPresenter;
import com.fendevo.android.core.presenters.impl.ExtrasDetailPresenterImpl;
import com.fendevo.android.core.presenters.impl.ExtrasSearchDetailPresenter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ContactDetailsFragment extends ExtrasDetailFragment<Contact, ContactDefinition> {
    private Menu mMenuFromArgs = null;
    private Contact mContactFromArgs = null;

    private ImageView mProfilePicture = null;
    private TextView mAlias = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These are read after super.onCreate and before onViewCreated, which is where the parent
        // builds the presenter, so createPresenter sees the contact.
        mContactFromArgs = (Contact)getArguments().getSerializable("incrowd.defines.EXTRA_CONTACT");
        mMenuFromArgs = (Menu)getArguments().getSerializable("incrowd.defines.EXTRA_MENU");
    }

    @Override
    public ExtrasDetailPresenter<Contact, ContactDefinition> createPresenter() {
        // A missing layout defaults to an empty string and so selects the plain detail presenter.
        // The match ignores case, so "_SEARCH_DETAIL" also selects the search presenter.
        if (true == getArguments().getString("incrowd.defines.LAYOUT", "").equalsIgnoreCase("_search_detail")) {
            return new ContactSearchDetailPresenter(getArguments().getInt("incrowd.defines.EXTRA_MENU_ID"), getArguments().getInt("incrowd.defines.EXTRA_ITEM_ID"));
        } else {
            return new ContactDetailPresenter(mContactFromArgs);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The views are bound before super.onViewCreated because that call creates and attaches
        // the presenter. Any content the presenter pushes during the attach reaches setContent,
        // which writes to these views.
        mProfilePicture = (ImageView) view.findViewById(R.id.contact_details_photo);
        mAlias = (TextView) view.findViewById(R.id.contact_details_alias);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public String getTitle() {
        // Returns an empty string, not null, when no menu was passed.
        return mMenuFromArgs != null ? mMenuFromArgs.getDisplayTitle() : "";
    }

    @Override
    public void setContent(Contact payload, List<ContactDefinition> contentList) {
        super.setContent(payload, contentList);

        // A null payload clears the alias and cancels any image load still pending for the picture
        // view.
        if (payload == null) {
            mAlias.setText(null);
            ImageLoader.getInstance().cancelDisplayTask(mProfilePicture);
        } else {
            mAlias.setText(payload.getAliasOrUsername());
            // Images are cached in memory and on disk, and EXIF orientation is honoured. The
            // placeholder shows while loading, on failure and for an empty address.
            DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .showImageOnFail(R.drawable.photo_placeholder)
                    .showImageOnLoading(R.drawable.photo_placeholder)
                    .showImageForEmptyUri(R.drawable.photo_placeholder);

            // The profile picture hash is passed as the image address.
            ImageLoader.getInstance().displayImage(payload.getProfilePictureHash(), mProfilePicture, optionsBuilder.build());
        }
    }

    /**
     * Presenter which loads a single contact by menu id and item id through the ContactProvider
     */
    protected static class ContactSearchDetailPresenter extends ExtrasSearchDetailPresenter<Contact, ContactDefinition> {
        public ContactSearchDetailPresenter(Integer menuId, Integer itemId) {
            super(DataProviderHolder.getInstance().get(ContactProvider.class), menuId, itemId);
        }
    }

    /**
     * Presenter which returns a single contact as the payload
     */
    protected static class ContactDetailPresenter extends ExtrasDetailPresenterImpl<Contact, ContactDefinition> {
        public ContactDetailPresenter(Contact payload) {
            super(DataProviderHolder.getInstance().get(ContactProvider.class), payload);
        }
    }
}
