/*
 * Support helper that opens help in the app's own HelpActivity subclass, passing the article's
 * Gitbook path as an extra when an article is given.
 */
package com.thegrizzlylabs.common

import android.content.Context
import android.content.Intent

class GitbookSupportHelper(
    private val context: Context,
    configuration: SupportHelper.Configuration,
    private val helpActivityClass: Class<out HelpActivity>
) : SupportHelper(context, configuration) {

    override fun isMelviniaDocsEnabled() = false

    override fun openHelp(article: Article?) {
        val intent = Intent(context, helpActivityClass)
        if (article != null) {
            // The !! throws if a given article has no gitbookPath. HelpActivity appends this extra
            // to its base URL.
            intent.putExtra(HelpActivity.ARTICLE_PATH_KEY, article.gitbookPath!!)
        }
        context.startActivity(intent)
    }
}
