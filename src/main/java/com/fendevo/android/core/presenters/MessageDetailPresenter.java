/*
 * Message detail presenter contract: ItemDetailPresenter with its item type fixed to Message.
 */
package com.fendevo.android.core.presenters;

import com.fendevo.android.core.model.Message;

public interface MessageDetailPresenter
        extends ItemDetailPresenter<Message> {
}
