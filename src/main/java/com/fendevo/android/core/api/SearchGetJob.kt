/*
 * Runs a paged search for the current whitelabel, with options read once from the starting intent.
 * The constructor copies the intent extras into fields. getPath and getOptions build the request
 * from those fields. handleResponse renames legacy result types, then passes the query, unread
 * flag, results and paging info to the search processor and answers Ok.
 */
package com.fendevo.android.core.api

import android.content.Intent
import android.net.Uri

import com.welvodex.incrowd.android.framework.app.LibraryApp
import com.welvodex.incrowd.android.framework.services.api.APIService
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper
import com.fasterxml.jackson.core.type.TypeReference
import com.fendevo.android.core.api.responsemodels.SearchResponses.SearchGetResponse
import com.fendevo.android.core.app.DataProcessorHolder
import com.fendevo.android.core.dataproviders.processor.SearchGetProcessor
import com.fendevo.android.core.model.SearchResult

class SearchGetJob(manager: APIService, startId: Int, jobIntent: Intent)
    : JsonApiJob2<SearchGetResponse>(manager, startId, jobIntent) {
  companion object {
    const val JOB_CALLBACK = "api.SearchGetJob.JOB_CALLBACK"
    const val EXTRA_QUERY = "EXTRA_QUERY"
    const val EXTRA_MODELS = "EXTRA_MODELS"
    const val EXTRA_PAGE = "EXTRA_PAGE"
    const val EXTRA_MENUS = "EXTRA_MENUS"
    const val EXTRA_UNREAD_FLAG = "EXTRA_UNREAD_FLAG"
  }

  private val query: String
  private val models: String
  private val page: Int
  /**
   * Filled only in init, from the EXTRA_MENUS integer list.
   */
  private val menuIds = ArrayList<Int>()
  private val unreadFlag: Boolean

  /**
   * A missing extra gives an empty query and models, page -1, unread false and no menus.
   */
  init {
    unreadFlag = jobIntent.getBooleanExtra(EXTRA_UNREAD_FLAG, false)
    query = jobIntent.getStringExtra(EXTRA_QUERY) ?: ""
    models = jobIntent.getStringExtra(EXTRA_MODELS) ?: ""
    page = jobIntent.getIntExtra(EXTRA_PAGE, -1)
    menuIds.addAll(jobIntent.getIntegerArrayListExtra(EXTRA_MENUS) ?: ArrayList())
  }

  override fun getPath(): String {
    // Reads the whitelabel id from the current session each time the path is built.
    return "whitelabel/${LibraryApp.getCurrent().currentSession.whitelabelId}/search"
  }

  override fun getTypeReference(): TypeReference<SearchGetResponse> =
    object : TypeReference<SearchGetResponse>() {}

  /**
   * Builds the query string in a fixed order. For example, query "a b", unread true, page 2,
   * models "news" and menus [3,5] give "q=a%20b&unread&page=2&models=news&menus=3%2C5".
   */
  override fun getOptions(): String {
    val options = ArrayList<String>()
    // An empty query adds no q option.
    if (query.isNotEmpty()) {
      options.add("q=${Uri.encode(query)}")
    }

    // A bare flag with no value.
    if (unreadFlag) {
      options.add("unread")
    }

    // The default of -1 and 0 both leave out page.
    if (page > 0) {
      options.add("page=$page")
    }

    // Always added, so empty models still send "models=".
    options.add("models=${Uri.encode(models)}")

    if (menuIds.isNotEmpty()) {
      // The ids are joined first and the whole list is encoded, so each comma becomes %2C.
      options.add("menus=${Uri.encode(menuIds.joinToString(","))}")
    }
    return options.joinToString("&")
  }

  override fun handleResponse(response: SearchGetResponse): Intent {
    // Holds the same item objects, renamed in place.
    val fixedList = ArrayList<SearchResult>()
    response.results.forEach { item ->
      item.isa = when (item.isa) { // map legacy plural types to their singular names
        "contacts" -> "contact"
        "locations" -> "location"
        "calendar" -> "event"
        else -> item.isa
      }
      fixedList.add(item)
    }
    // The query and unread flag are passed along with the results.
    DataProcessorHolder.getInstance()
        .get(SearchGetProcessor::class.java)
        .processSearchResponse(query, unreadFlag, fixedList, response.pagingInfo)

    val jobResult = APIServiceHelper.createResultIntent(jobIntent, ApiJobResult.Ok)
    return jobResult
  }
}
