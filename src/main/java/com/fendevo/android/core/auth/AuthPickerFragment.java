/*
 * Screen that lists authentication modules and lets the current user pick one or choose none. Rows
 * come from AuthModuleAdapter and are refilled on every resume. Tapping "none" resets the user's
 * module, saves the user and goes back; tapping a module opens its setup dialog as a child. As an
 * AuthListener, the fragment goes back on success and passes errors to the host activity.
 */
package com.fendevo.android.core.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.fragment.ContentFragment;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.utils.stylar.Stylar;

public class AuthPickerFragment extends ContentFragment implements AdapterView.OnItemClickListener, AuthListener {

    private ListView mListView;
    private AuthModuleAdapter mListAdapter;
    
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A plain ListView built in code is the whole view, so no layout file is inflated.
        mListView = new ListView((getActivity()));
        return mListView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        mListView.setOnItemClickListener(this);
        mListAdapter = new AuthModuleAdapter(getActivity(), R.layout.cell_auth_picker);
        mListView.setAdapter(mListAdapter);
        // Applies the list style to the view built in code.
        Stylar.get().style(mListView, R.style.List);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on each resume with the "none" row first, so modules that became available or
        // unavailable in the meantime are shown correctly.
        mListAdapter.populateList(true);
    }

    @Override
    public String getTitle() {
        return getString(R.string.auth_picker_title);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AuthModuleAdapter.AuthModuleContent content = mListAdapter.getItem(position);
        // Identity comparison with the shared empty row.
        if(AuthModuleAdapter.EMPTY_CONTENT==content){
            User user = LibraryApp.getCurrent().getCurrentUser();
            user.resetAuthModule();
            // The reset is saved before leaving, so the choice persists.
            user.save();
            getFragmentManager().popBackStack();
        }else{
            // The setup dialog goes into the child fragment manager under the tag "AuthDialog".
            content.getContent().createSetupDialog().show(getChildFragmentManager(),"AuthDialog");
        }
    }

    @Override
    public void onAuthSuccess(User user) {
        // Leaves the picker once a module reports success.
        getFragmentManager().popBackStack();
    }

    @Override
    public void onError(@NonNull IncrowdException exception) {
        getHostActivity().onError(exception);
    }
}
