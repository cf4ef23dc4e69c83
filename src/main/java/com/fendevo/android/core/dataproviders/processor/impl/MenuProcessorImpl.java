package com.fendevo.android.core.dataproviders.processor.impl;

import androidx.annotation.NonNull;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.api.responsemodels.FilesJson;
import com.fendevo.android.core.api.responsemodels.MenuApiResponses;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.dataproviders.db.MenuFetchRequests;
import com.fendevo.android.core.dataproviders.db.MenuGraphicFetchRequests;
import com.fendevo.android.core.dataproviders.processor.MenuNukeProcessor;
import com.fendevo.android.core.dataproviders.processor.MenuUpdatedProcessor;
import com.fendevo.android.core.dataproviders.processor.MenusGetProcessor;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.model.MenuGraphic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Syncs the local menus and their graphics with the server list and marks menu contents as
 * updated.
 */
public class MenuProcessorImpl extends BaseProcessor implements MenusGetProcessor, MenuUpdatedProcessor{

	@Override
	public void processMenus(final List<MenuApiResponses.MenuJson> menuJsonList) {
		if(null == menuJsonList) return;
		if(!isStarted()) return;

		CDICStorage storage = getStorage();
		storage.beginTransaction();
		try {

		// Stored menus that match an incoming id are taken out of this list, so whatever is left
		// at the end has been removed on the server.
		List<Menu> oldMenus = CollectionUtils.nullSafe(MenuFetchRequests.getAllMenus(storage).fetch());
		List<Menu> newMenus = new ArrayList<>();
		List<MenuGraphic> newMenuGraphics = new ArrayList<>();
		List<MenuGraphic> graphicsToRemove = new ArrayList<>();

		for(int i = 0 ; i < menuJsonList.size() ; i++){
			MenuApiResponses.MenuJson menuJson = menuJsonList.get(i);
			Menu menu = Menu.objectWithId(oldMenus, menuJson.id);
			if(null == menu){
				menu = storage.getEntityInstance(Menu.class);
			}
			else{
				// Menus are found by id, so duplicate ids in the json reuse a new instance the
				// second time, not the stored one.
				oldMenus.remove(menu);
			}

			newMenus.add(menu);
			menuJson.updateModel(menu);
			// newMenuGraphics collects graphics across all menus, and processMenuGraphics gives
			// each menu its own list of only its graphics.
			processMenuGraphics(menu, menuJson.graphics, newMenuGraphics, graphicsToRemove);
			// Updated menus get their lazy copy date cleared.
			menu.resetLazyCopyDate();

			DLog.d("DataProcessor", getClass().getSimpleName() + ".processMenus() menu:" + menu);
		}
		//these menus have been removed from the backend, but may still exist locally.
		for(int i = 0; i < oldMenus.size(); i++){
			Menu oldMenu = oldMenus.get(i);
			graphicsToRemove.addAll(MenuGraphicFetchRequests.getGraphicsForId(storage, oldMenu.getObjectId()).fetch());

			//Nuke the items for this menu if a nuke processor exists for its type
			MenuNukeProcessor nukeProcessor = getNukeProcessorForMenu(oldMenu);
			// Nuking a menu runs inside this transaction, so the deletion of its content is
			// committed together with the menu changes.
			if(nukeProcessor != null) nukeProcessor.nukeMenu(oldMenu);
		}

		// Check meta data to see if the menu content has to be nuked.
		for(int i = 0; i < newMenus.size(); i++){
			Menu updatedMenu = newMenus.get(i);
			// Whether a menu should be nuked is read after updateModel, so it follows the new
			// server data.
			if(updatedMenu.shouldNukeMenu()){
				MenuNukeProcessor nukeProcessor = getNukeProcessorForMenu(updatedMenu);
				if(nukeProcessor != null) nukeProcessor.nukeMenu(updatedMenu);
				else{
					DLog.i("DataProcessor", getClass().getSimpleName() + ".processMenus() No nuke processor found for type "+updatedMenu.getType());
				}
			}
		}

		// Removed graphics are deleted before the kept ones are saved, so a reused graphic is not
		// deleted after it has been saved.
		storage.delete(graphicsToRemove);
		storage.save(newMenuGraphics);

		storage.delete(oldMenus);
		storage.save(newMenus);

		storage.setTransactionSuccessful();
		} finally {
			storage.endTransaction();
		}

		sendUpdate(new ProcessorUpdate(MenuProvider.class, this));
	}

	protected MenuNukeProcessor getNukeProcessorForMenu(Menu menu){
		// The type is matched exactly. Unknown types get null and their content is left alone. A
		// null type makes the switch throw.
		switch(menu.getType()){
			case "mediastream":
				return DataProcessorHolder.getInstance().get(MenuNukeProcessor.MediaStreamNukeProcessor.class);
			case "message":
				return DataProcessorHolder.getInstance().get(MenuNukeProcessor.MessageNukeProcessor.class);
			case "event":
				return DataProcessorHolder.getInstance().get(MenuNukeProcessor.EventNukeProcessor.class);
			case "contact":
				return DataProcessorHolder.getInstance().get(MenuNukeProcessor.ContactNukeProcessor.class);
			case "location":
				return DataProcessorHolder.getInstance().get(MenuNukeProcessor.LocationNukeProcessor.class);
			case "link":
				return DataProcessorHolder.getInstance().get(MenuNukeProcessor.LinkNukeProcessor.class);
			default:
				return null;
		}
	}

	@Override
	public void processMenuContentsUpdated(final Integer menuId) {
		// The menu is loaded asynchronously. The callback stamps a new lazy copy date, saves the
		// menu and reports the update.
		DataProviderHolder.getInstance().get(MenuProvider.class).getMenu(menuId, mNewUpdateDateMenuCallback);
	}

	Callback<Menu> mNewUpdateDateMenuCallback = new Callback<Menu>() {
		@Override
		public void onSuccess(final Menu menu) {
			// A null menu from the provider is skipped without notifying anyone.
			if (menu != null) {
				menu.newLazyCopyDate();
				getStorage().save(menu);
				sendUpdate(new ProcessorUpdate(MenuProvider.class, this, new MenuProvider.MenuContentUpdateArgs() {
					@Override
					public Menu getMenu() {
						return menu;
					}
				}));
			}
		}

		@Override
		public void onError(IncrowdException e) {

		}
	};

	/**
	 * Finds the graphics that are tied to the given menu, and updates them in local storage.
	 * Creates new graphics based on the menu graphics in the menuJson object, and reuses the old ones that we already have in the database.
	 * At the end all the graphics are added to the newGraphics list to make sure we keep the menu up to date
	 *
	 * @param menu The menu to process
	 * @param menuGraphics The menu graphics to add to the menu
	 * @param newGraphics A list that will contain all the graphics at the end of the processing, reused should be included here aswell as new ones. Will be updated by this method
	 * @param removedGraphics A list that will contain all graphics that have been removed. These will be permanently removed from storage by this class. Will be updated by this method
     */
	protected void processMenuGraphics(@NonNull Menu menu,
										@NonNull Map<String, FilesJson.MenuGraphicJson> menuGraphics,
										@NonNull List<MenuGraphic> newGraphics,
										@NonNull List<MenuGraphic> removedGraphics){
		CDICStorage storage = getStorage();

		//first get all the graphics that are already in storage for this menu
		List<MenuGraphic> oldGraphics = MenuGraphicFetchRequests.getGraphicsForId(storage, menu.getObjectId()).fetch();
		//Put the old menu graphics in an easy way to look up the model by their key
		Map<String, MenuGraphic> oldGraphicsForKeyMap = new HashMap<>();
		// If two stored graphics share a key, only the last one is kept in the map. The other is
		// neither reused nor removed.
		for(MenuGraphic oldGraphic : oldGraphics){
			oldGraphicsForKeyMap.put(oldGraphic.getKey(), oldGraphic);
		}
		//Now get the current whitelabel id and menu id for generation of the graphic url
		Integer currentWhitelabelId = LibraryApp.getCurrent().getCurrentSession().getWhitelabelId();
		Integer menuId = menu.getObjectId();
		int firstGraphicIndex = newGraphics.size();

		//now proccess all the graphic from the menuJson for this menu
		for(String menuGraphicKey : menuGraphics.keySet()){
			FilesJson.MenuGraphicJson json = menuGraphics.get(menuGraphicKey);

			//now create the graphics model. Use the old graphic when we have one. Otherwise create a new one
			MenuGraphic menuGraphic = oldGraphicsForKeyMap.remove(menuGraphicKey);
			if(null == menuGraphic){
				menuGraphic = storage.getEntityInstance(MenuGraphic.class);
			}

			//finally update the a menu graphic and add it to the list of new graphics
			menuGraphic.update(json.generateUri(currentWhitelabelId, menuId), json.hash, json.mimeType, json.filename, menu.getObjectId(), menuGraphicKey);
			newGraphics.add(menuGraphic);
		}

		menu.setGraphics(newGraphics.subList(firstGraphicIndex, newGraphics.size()));

		//finally add the graphics we havent found in the json to the removed list
		removedGraphics.addAll(oldGraphicsForKeyMap.values());
	}
}
