/*
 * Loads one page of a conversation through the reducer's conversationLoader. An error becomes a
 * legacy failure. Loaded messages are turned into items, passed to withItems, and returned with
 * the result's pagination in a ReducerUpdate.
 */
package com.melvinia.beacon.internal.presentation.ui.conversation

import com.melvinia.beacon.internal.domain.conversation.ConversationsError
import com.melvinia.beacon.internal.domain.conversation.LoadedConversations
import com.melvinia.beacon.internal.presentation.mvi.ReducerOutcome.ReducerUpdate
import com.melvinia.beacon.internal.presentation.mvi.legacy.LegacyOutcome

internal suspend fun ConversationReducer.FetchConversationsLambda(
    conversationId: String,
    page: Int
): Any {
    return when (val result = conversationLoader.load(conversationId, page)) {
        is ConversationsError -> {
            LegacyOutcome.Failure(result.error)
        }
        is LoadedConversations -> {
            val incoming = toConversationItems(result.conversations.items)
            val updated = withItems(incoming)
            ReducerUpdate(updated, result.pagination)
        }
    }
}
