/*
 * Fetches the menu list as a JSON API job, normalizes each menu's type and layout strings, and
 * hands the list to the menus processor. The path and Jackson type reference feed the request and
 * parsing. handleResponse then changes each item in place before processing and answers with an Ok
 * result intent keyed to the starting intent.
 */
package com.fendevo.android.core.api

import android.content.Intent

import com.welvodex.android.cdac.service.ServiceJob
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper
import com.fasterxml.jackson.core.type.TypeReference
import com.fendevo.android.core.api.responsemodels.MenuApiResponses.MenusGetResponse
import com.fendevo.android.core.app.DataProcessorHolder
import com.fendevo.android.core.dataproviders.processor.MenusGetProcessor

/**
 * Requests the list of available menus from the server
 *
 * @constructor Creates a Menu GET job
 */
class MenusGetJob(manager: ServiceJob.ServiceJobManager, jobId: Int, jobIntent: Intent) :
  JsonApiJob2<MenusGetResponse>(manager, jobId, jobIntent) {
  companion object {
    const val JOB_CALLBACK = "api.MenusGetJob.JOB_CALLBACK"
  }

  /**
   * Path relative to the API base, with no options.
   */
  override fun getPath(): String = "menu"

  /**
   * The anonymous subclass keeps the generic argument so Jackson can bind the response to
   * MenusGetResponse.
   */
  override fun getTypeReference(): TypeReference<MenusGetResponse> =
    object : TypeReference<MenusGetResponse>() {}

  override fun handleResponse(response: MenusGetResponse): Intent {
    // Items are changed in place, so the processor receives the already renamed values; unknown
    // values pass through unchanged.
    response.menus.forEach { item ->
      item.type = when (item.type) { // map legacy plural types to their singular names
        "contacts" -> "contact"
        "locations" -> "location"
        "calendar" -> "event"
        else -> item.type
      }

      // Both image list variants collapse to "bar", for example "list_img_bg" becomes "bar".
      item.layout = when (item.layout) {
        "list_bg_img" -> "bar"
        "list_img_bg" -> "bar"
        else -> item.layout
      }
    }

    // Processing runs before the result intent is built.
    DataProcessorHolder.getInstance()
        .get(MenusGetProcessor::class.java).processMenus(response.menus)

    // The result is always Ok here; parse failures never reach this method.
    val jobResult = APIServiceHelper.createResultIntent(jobIntent, ApiJobResult.Ok)
    return jobResult
  }
}
