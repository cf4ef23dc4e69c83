/*
 * Content screen whose content is a list of Link objects.
 */
package com.fendevo.android.core.ui.screens;

import com.fendevo.android.core.model.Link;

import java.util.List;

public interface LinkListScreen extends ContentScreen <List<Link>> {


}
