/*
 * Loads the linked articles for a conversation through linkedArticleLoader. An error becomes a
 * ReducerFailure carrying the error. On success, the articles and their ids go to
 * applyLinkedArticles, and the updated state is wrapped in a ReducerSuccess.
 */
package com.melvinia.beacon.internal.presentation.ui.conversation

import com.melvinia.beacon.internal.domain.conversation.LinkedArticlesError
import com.melvinia.beacon.internal.domain.conversation.LinkedArticlesLoaded
import com.melvinia.beacon.internal.presentation.mvi.ReducerOutcome
import com.melvinia.beacon.internal.presentation.mvi.ReducerOutcome.ReducerFailure
import com.melvinia.beacon.internal.presentation.mvi.ReducerOutcome.ReducerSuccess

internal suspend fun ConversationReducer.FetchLinkedArticlesLambda(
    conversationId: String
): ReducerOutcome {
    return when (val result = linkedArticleLoader.load(conversationId)) {
        is LinkedArticlesError -> ReducerFailure(result.error)
        is LinkedArticlesLoaded -> {
            val updated = applyLinkedArticles(result.articles, result.ids)
            ReducerSuccess(updated)
        }
    }
}
