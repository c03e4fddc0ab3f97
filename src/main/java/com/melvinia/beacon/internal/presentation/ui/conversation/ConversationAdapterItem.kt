/*
 * Two kinds of conversation row: a message that carries its display state, and a show-more row
 * that carries a page number.
 */
package com.melvinia.beacon.internal.presentation.ui.conversation

import com.melvinia.beacon.internal.presentation.ui.conversation.state.MessageItemState

sealed class ConversationAdapterItem {
    class MessageItem(val state: MessageItemState) : ConversationAdapterItem()
    class ShowMore(val page: Int) : ConversationAdapterItem()
}
