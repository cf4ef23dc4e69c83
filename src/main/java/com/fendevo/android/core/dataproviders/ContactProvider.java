/*
 * Binds the generic extras provider to Contact objects and their ContactDefinition descriptions.
 */
package com.fendevo.android.core.dataproviders;

import com.fendevo.android.core.model.Contact;
import com.fendevo.android.core.model.ContactDefinition;

public interface ContactProvider extends ExtrasProvider<Contact, ContactDefinition> {

}
