/*
 * Lists the contacts of a menu and opens one in ContactDetailsFragment. Items come from a
 * presenter that pairs the menu provider with the contact provider, and the adapter starts with no
 * rows. A tap packs the contact and the menu into an intent. Its keys and its "_detail" layout
 * make the detail fragment use the passed contact rather than searching for it.
 */
package com.fendevo.android.core.ui.fragment.extras;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.fendevo.android.core.R;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.IntentBuilder;
import com.fendevo.android.core.dataproviders.ContactProvider;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.model.Contact;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.ExtrasListPresenter;
import com.fendevo.android.core.presenters.impl.ExtrasListPresenterImpl;
import com.fendevo.android.core.ui.adapters.ExtrasAdapter;
import com.fendevo.android.core.utils.stylar.Stylar;

import java.util.ArrayList;

public class ContactListFragment extends ExtrasListFragment<Contact> {
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Done after super.onViewCreated so that the list view exists before it is styled.
        setEmptyText(getString(R.string.contacts_empty));
        Stylar.get().style(getListView(), R.style.List_Contact);
    }

    @Override
    protected void openItem(Contact theItem) {
        Intent intent = new Intent();
        intent.putExtra("incrowd.defines.TYPE", getMenu().getType());
        // "_detail" differs from "_search_detail", so the detail fragment builds its presenter
        // from the contact extra below.
        intent.putExtra("incrowd.defines.LAYOUT", "_detail");
        intent.putExtra("incrowd.defines.EXTRA_CONTACT", theItem);
        intent.putExtra("incrowd.defines.EXTRA_MENU", getMenu());
        intent.putExtra("incrowd.intent.extra.ROUTE", getPendingRoute());
        startFragment(intent);
    }
    @Override
    protected void navigateToSearch() {
        startFragment(IntentBuilder.get().openSearchInMenu(getMenu()));
    }

    @Override
    protected String getRouteType() {
        return "contact";
    }

    @Override
    protected String getTitleField() {
        // Matches the getter name Contact.getAliasOrUsername, whose value the detail screen shows
        // as the alias.
        return "aliasOrUsername";
    }

    @Override
    public ExtrasListPresenter<Contact> createPresenter() {
        return new ContactListPresenter(getMenu());
    }

    @Override
    public ExtrasAdapter<Contact, ExtrasAdapter.ExtrasRow<Contact>> createAdapter() {
       // The adapter begins with no rows, and each row uses the cell_contact layout.
       return new ExtrasAdapter<Contact, ExtrasAdapter.ExtrasRow<Contact>>(getActivity(), R.layout.cell_contact, new ArrayList<>());
    }

    private static class ContactListPresenter extends ExtrasListPresenterImpl<Contact> {

        public ContactListPresenter(Menu menu) {
            super(DataProviderHolder.getInstance().get(MenuProvider.class),
                    DataProviderHolder.getInstance().get(ContactProvider.class), menu);
        }
    }
}
