/*
 * Generic merge of extras objects and their definitions from API JSON into local storage.
 * Subclasses supply the lookup queries and the provider class, and the type parameters are read
 * reflectively to create new entities. processExtras upserts or deletes objects by id inside one
 * transaction, processDefinitions replaces the whole stored definition set, and
 * processExtrasDetails only builds a transient object. Each then notifies the provider through
 * sendUpdate, and processExtras also tells MenuUpdatedProcessor the menu changed.
 */
package com.fendevo.android.core.dataproviders.processor.impl;

import androidx.annotation.NonNull;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.android.cdac.utils.Reflector;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.api.responsemodels.ExtrasApiResponses;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.dataproviders.ExtrasProvider;
import com.fendevo.android.core.dataproviders.ObjectUpdatedArgs;
import com.fendevo.android.core.dataproviders.processor.ExtraDetailGetProcessor;
import com.fendevo.android.core.dataproviders.processor.ExtrasDefinitionGetProcessor;
import com.fendevo.android.core.dataproviders.processor.ExtrasGetProcessor;
import com.fendevo.android.core.dataproviders.processor.MenuUpdatedProcessor;
import com.fendevo.android.core.model.Extras;
import com.fendevo.android.core.model.ExtrasDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class ExtrasProcessorImpl<ExtrasType extends Extras, DefinitionType extends ExtrasDefinition, JsonType extends ExtrasApiResponses.ExtrasJson, JsonDefinitionType extends ExtrasApiResponses.ExtrasDefinitionJson>
        extends BaseProcessor implements ExtrasGetProcessor<JsonType>, ExtraDetailGetProcessor<JsonType>, ExtrasDefinitionGetProcessor<JsonDefinitionType> {

    @NonNull
    protected abstract List<ExtrasType> getObjectsForIds(Set<Integer> ids, CDICStorage storage);

    @NonNull
    protected abstract List<DefinitionType> getDefinitions(CDICStorage storage);

    protected abstract Class<? extends ExtrasProvider> getProvider();

    @Override
    public void processExtras(Integer menuId, List<JsonType> extras) {
        if(null == extras || !isStarted()) {
            return;
        }

        final CDICStorage storage = getStorage();
        storage.beginTransaction();
        try {

        List<ExtrasType> saves = new ArrayList<>();
        List<ExtrasType> deletes = new ArrayList<>();

        // One query loads only the stored objects whose ids occur in the batch, and each JSON
        // entry is then matched against that list.
        List<ExtrasType> allItems = getObjectsForIds(ExtrasApiResponses.ExtrasJson.getIds(extras), storage);

        for(int i = 0; i < extras.size(); i++) {
            JsonType json = extras.get(i);
            ExtrasType item = Extras.objectWithId(allItems, json.id);

            if(null == item) {
                // Index 0 is the ExtrasType argument, so an unknown id yields a fresh entity of
                // the subclass's concrete type.
                Class<ExtrasType> clazz = Reflector.getGenericType(getClass(), 0);
                item = storage.getEntityInstance(clazz);
            }

            // The choice between delete and save is made from the JSON before updateModel runs,
            // and a record that is both new and deleted still goes to the delete list.
            if(null != json.getDeletedDate()) {
                deletes.add(item);
            }
            else {
                saves.add(item);
            }

            json.updateModel(item);

            DLog.d("DataProcessor", getClass().getSimpleName() + ".processExtras() Processed object:" + item);
        }

        // Deletes are applied before saves; setTransactionSuccessful is reached only when every
        // step before it completed, while endTransaction runs in finally regardless.
        storage.delete(deletes);
        storage.save(saves);

        storage.setTransactionSuccessful();
        } finally {
            storage.endTransaction();
        }

        // Notification happens after the transaction closes; an exception above propagates and
        // skips both notifications.
        sendUpdate(new ProcessorUpdate(getProvider(), this));
        DataProcessorHolder.getInstance()
                .get(MenuUpdatedProcessor.class)
                .processMenuContentsUpdated(menuId);
    }

    @Override
    public void processExtrasDetails(Integer menuId, Integer extrasId, JsonType extrasDetail) {
        // Builds an unsaved entity purely to carry the detail to the provider; nothing is written
        // to storage, and sendUpdate drops it if the processor is stopped.
        Class<ExtrasType> clazz = Reflector.getGenericType(getClass());
        final ExtrasType obj = getStorage().getEntityInstance(clazz);

        extrasDetail.updateModel(obj);

        sendUpdate(new ProcessorUpdate(getProvider(), this, ObjectUpdatedArgs.with(obj)));
    }

    @Override
    public void processDefinitions(List<JsonDefinitionType> extrasTypes) {
        if(null == extrasTypes || !isStarted()) {
            return;
        }

        final CDICStorage storage = getStorage();
        storage.beginTransaction();
        try {
        List<DefinitionType> saves = new ArrayList<>();
        // Full replacement: each matched definition is removed from this list, so whatever remains
        // was absent from the response and gets deleted; e.g. stored ids 1, 2, 3 and incoming 2, 4
        // update 2, create 4 and delete 1 and 3.
        List<DefinitionType> allDefinitions = getDefinitions(getStorage());

        for(JsonDefinitionType json : extrasTypes) {
            DefinitionType def = ExtrasDefinition.objectWithId(allDefinitions, json.id);

            if(null == def) {
                // Index 1 is the DefinitionType argument.
                Class<DefinitionType> clazz = Reflector.getGenericType(getClass(), 1);
                def = storage.getEntityInstance(clazz);
            }

            json.updateModel(def);
            allDefinitions.remove(def);

            saves.add(def);

            DLog.d("DataProcessor", getClass().getSimpleName() + ".processDefinitions() Processed object:" + def);
        }

        // remove old definitions
        storage.delete(allDefinitions);
        storage.save(saves);

        storage.setTransactionSuccessful();
        } finally {
            storage.endTransaction();
        }

        sendUpdate(new ProcessorUpdate(getProvider(), this, new ExtrasProvider.ExtrasDefinitionGetArgs(){}));
    }
}
