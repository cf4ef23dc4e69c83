/*
 * Base for submenu screens that show the child items of a Menu passed in the fragment arguments.
 * onCreate reads that Menu. onViewCreated then creates the adapter and presenter once, attaches
 * this fragment as the presenter's screen, and shows or hides an optional header image. When data
 * arrives, setContent converts it through the subclass's convertToContentRows and refills the
 * adapter with a single refresh. A clicked row is turned back into its Menu and opened through an
 * Intent that carries its type, layout and the Menu itself under the same key onCreate reads.
 */
package com.fendevo.android.core.ui.fragment.submenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.welvodex.incrowd.android.framework.fragment.ContentFragment;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.model.MenuGraphic;
import com.fendevo.android.core.presenters.MenuListPresenter;
import com.fendevo.android.core.presenters.impl.MenuListPresenterImpl;
import com.fendevo.android.core.ui.adapters.MenuAdapter;
import com.fendevo.android.core.ui.screens.MenuListScreen;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.List;

/**
 * Abstract SubMenuFragment<br>
 * Creates Adapters and Fragment to display a typical InCrowd Menu.
 */
public abstract class SubMenuFragment<C extends MenuAdapter.MenuContent> extends ContentFragment
        implements MenuListScreen, AdapterView.OnItemClickListener{

    /**
     * Stays null when the arguments hold no Menu under the key; getTitle then returns null and the
     * header is hidden.
     */
    private Menu mCurrentMenu = null;
    /**
     * Created only when null, so the adapter and presenter survive view recreation and are only
     * re-attached to the new view.
     */
    private MenuAdapter<C, ? extends MenuAdapter.MenuViewHolder<C>> mMenuAdapter;
    private MenuListPresenter mPresenter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires the fragment to be created with an arguments Bundle, because getArguments() is
        // dereferenced directly.
        Serializable o = getArguments().getSerializable( "incrowd.defines.EXTRA_MENU" );
        if ( o != null && o instanceof Menu ){
            mCurrentMenu = (Menu) o;
        }

    }

    @Override
    public void onViewCreated(@NonNull View v, Bundle savedInstanceState) {

        // Subclasses must set up their list or grid view before calling this, because setAdapter
        // is invoked here.
        if ( mMenuAdapter ==  null )
            mMenuAdapter = createAdapter();
        setAdapter(mMenuAdapter);

        if ( mPresenter == null )
            mPresenter = createPresenter();

        // Attached on every view creation and paired with detachScreen in onDestroyView, so the
        // presenter only talks to a live view.
        mPresenter.attachScreen( this );

        // The header container is optional, so layouts without menu_header_container skip it
        // entirely.
        View submenuHeaderContainer=  v.findViewById( R.id.menu_header_container );
        if ( submenuHeaderContainer != null ) {
            showSubmenuHeader(submenuHeaderContainer);
        }

        super.onViewCreated(v, savedInstanceState);

    }

    /**
     * If a submenu header section is present, show their graphic if configured, otherwise hide it
     */
    @SuppressWarnings("ConstantConditions")
    protected void showSubmenuHeader(View submenuHeader) {

        MenuGraphic g;
        // g ends up null when there is no menu or the menu has no "submenu_header" graphic; either
        // case hides the header.
        if ( getMenu() == null ) {
            g = null;
        } else {
            g = getMenu().getGraphic("submenu_header");
        }

        if ( g != null ) {
            // Built on each call, with the header placeholder used for loading, failure and empty
            // URIs.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .showImageOnFail(R.drawable.submenu_header_placeholder)
                    .showImageOnLoading(R.drawable.submenu_header_placeholder)
                    .showImageForEmptyUri(R.drawable.submenu_header_placeholder)
                    .build();
            ImageView img = submenuHeader.findViewById(R.id.menu_header_image);
            ImageLoader.getInstance().displayImage(g.getUri(), img, options);
        } else {
            submenuHeader.setVisibility(View.GONE);
        }

    }



    @Override
    public void onDestroyView() {
        // Relies on onViewCreated having created mPresenter.
        mPresenter.detachScreen();
        super.onDestroyView();
    }

    @Override
    public String getTitle() {
        if (mCurrentMenu == null)
            return null;

        // Prefers the long title. For example, if titleLong is null and title is "News", the
        // result is "News".
        return mCurrentMenu.getTitleLong() != null ? mCurrentMenu.getTitleLong() : mCurrentMenu.getTitle();
    }


    /**
     * Create a System-appropriate Menu Presenter
     */
    public MenuListPresenter createPresenter() {
        // The presenter gets the MenuProvider from DataProviderHolder and the current menu, which
        // may be null.
        return new MenuListPresenterImpl(DataProviderHolder.getInstance().get(MenuProvider.class),
                mCurrentMenu);
    }


    public MenuListPresenter getPresenter() {
        return this.mPresenter;
    }

    @Override
    public void showLoading(boolean pullToRefresh) {
        //override if you have a progress/loading container
    }

    @Override
    public void showContent() {
        //override if you have a progress/loading container
    }

    @Override
    public void onError(IncrowdException e) {
        // Errors are passed up to the host activity rather than shown here.
        this.getHostActivity().onError(e);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Maps the clicked position to its row's Menu through the adapter.
        Menu menu = getMenuAdapter().getRowContent(position);
        onMenuItemClick(menu);
    }

    /**
     * Create and Launch the Correct InCrowdFragment for this menuItem
     */
    public void onMenuItemClick( Menu menu ) {

        // The Intent is only a bag of extras for startFragment. The menu is stored under the same
        // key onCreate reads, so a child submenu fragment can load it.
        Intent extras = new Intent();
        extras.putExtra("incrowd.defines.TYPE", menu.getType());
        extras.putExtra("incrowd.defines.LAYOUT", menu.getLayout());
        extras.putExtra( "incrowd.defines.EXTRA_MENU", menu);
        startFragment(extras);

    }

    public Menu getMenu() { return mCurrentMenu; }

    // **** Adapter Abstract Methods ****

    public abstract MenuAdapter<C, ? extends MenuAdapter.MenuViewHolder<C>> createAdapter();
    public abstract void setAdapter(MenuAdapter<C, ? extends  MenuAdapter.MenuViewHolder<C>> adapter);

    public MenuAdapter<C, ? extends MenuAdapter.MenuViewHolder<C>> getMenuAdapter() {
        return mMenuAdapter;
    }

    /**
     * Converts from the presenter-specified POJOs to presentation-specific POJOs
     */
    protected abstract List<C> convertToContentRows( List<Menu> content);

    /**
     * Called when presenter loads data.
     * @param data the POJO data to display.
     */
    @Override
    public void setContent(List<Menu> data) {
        MenuAdapter<C, ? extends MenuAdapter.MenuViewHolder<C>> adapter = this.getMenuAdapter();
        // Turning off automatic notification stops clear and addAll from each refreshing the view,
        // so only the notifyDataSetChanged at the end updates it.
        adapter.setNotifyOnChange(false);
        adapter.clear();
        adapter.addAll(convertToContentRows(data));
        adapter.notifyDataSetChanged();
    }
}
