/*
 * Renders a conversation as a list of message rows and "show more" rows. getViewTypeAt picks a
 * view type from each item's subclass, onCreateItemViewHolder inflates the matching layout through
 * getLayoutId, and each holder's bind fills its views from the item. Clicks go back out through
 * the lambdas passed to the constructor. The linked-article map lives in the adapter, and message
 * holders read it only when they bind, so setLinkedArticleIds reaches a row the next time it
 * binds.
 */
package com.melvinia.beacon.internal.presentation.ui.conversation

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melvinia.beacon.internal.data.extensions.relativeTime
import com.melvinia.beacon.internal.domain.model.BeaconAttachment
import com.melvinia.beacon.internal.presentation.common.extensions.gone
import com.melvinia.beacon.internal.presentation.common.extensions.invisible
import com.melvinia.beacon.internal.presentation.common.extensions.setDebouncedClickListener
import com.melvinia.beacon.internal.presentation.common.extensions.setVisible
import com.melvinia.beacon.internal.presentation.common.extensions.visible
import com.melvinia.beacon.internal.presentation.common.list.BaseListAdapter
import com.melvinia.beacon.internal.presentation.common.resources.StringResolver
import com.melvinia.beacon.internal.presentation.ui.conversation.state.OwnerState
import com.melvinia.beacon.ui.R
import ui.chatitem.ConversationItemBinding
import ui.chatitem.ShowMoreItemBinding
import com.melvinia.beacon.internal.presentation.common.extensions.clearLinks
import com.melvinia.beacon.internal.presentation.common.extensions.setLinkListener

internal class ConversationAdapter(
    private val conversationId: String,
    private val attachmentClick: ((BeaconAttachment, String) -> Unit),
    private val showMoreClicked: (position: Int, page: Int) -> Unit,
    private val stringResolver: StringResolver,
    private val hyperlinkClicked: (URL: String, title: String) -> Unit
) : BaseListAdapter<ConversationAdapterItem>(ConversationDiffs.itemCallback()) {

    /**
     * Link targets that each message holder reads when it binds; emptied by clear() along with the
     * items.
     */
    private var linkedArticleIds: Map<String, String> = emptyMap()

    /**
     * Resetting the map means rows bound after clear see no link targets until setLinkedArticleIds
     * is called again.
     */
    override fun clear() {
        super.clear()
        linkedArticleIds = emptyMap()
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): BaseListAdapter.ViewHolderBase {
        val inflater = LayoutInflater.from(parent.context)

        // viewType comes from getViewTypeAt, so only -1 or -2 arrive here; any other value throws
        // IllegalStateException through error().
        return when (viewType) {
            // The holder gets a lambda, not the map itself, so each bind reads the adapter's
            // current field rather than the map that existed when the holder was created.
            CHAT_ITEM_VIEW_TYPE -> MessageViewHolder(
                inflater.inflate(getLayoutId(viewType), parent, false),
                attachmentClick,
                conversationId,
                stringResolver,
                hyperlinkClicked,
                { linkedArticleIds }
            )
            SHOW_MORE_ITEM_VIEW_TYPE -> ShowMoreViewHolder(
                inflater.inflate(getLayoutId(viewType), parent, false),
                showMoreClicked,
                stringResolver
            )
            else -> error("Unknown ViewType \"$viewType\" received")
        }
    }

    class MessageViewHolder(
        containerView: View,
        private val attachmentClick: ((BeaconAttachment, String) -> Unit),
        private val conversationId: String,
        private val stringResolver: StringResolver,
        private val hyperlinkClicked: (URL: String, title: String) -> Unit,
        private val linkedArticleIds: () -> Map<String, String>
    ) : ConversationViewHolder(containerView) {

        private val binding = ConversationItemBinding.bind(containerView)

        override fun bind(item: ConversationAdapterItem, itemClick: ((View) -> Unit)) {
            // The cast relies on getViewTypeAt having routed only MessageItem here; a ShowMore
            // item would throw ClassCastException.
            val state = (item as ConversationAdapterItem.MessageItem).state
            bindHeader()

            // ImageOwner shows the default owner name and, if showStatus is set, the status line;
            // NamedOwner shows the avatar or initials and an optional label; HiddenOwner hides all
            // three views.
            when (val owner = state.owner) {
                is OwnerState.ImageOwner -> bindStatus(state.showStatus)
                is OwnerState.NamedOwner -> bindOwner(owner)
                is OwnerState.HiddenOwner -> hideOwnerViews()
            }

            bindTimestamp(state.timestamp)
            setUnreadIndicatorVisible(!state.isRead)
            bindBody(state.body, linkedArticleIds(), hyperlinkClicked)
            bindAttachments(state.attachments, attachmentClick, conversationId)
        }

        private fun bindHeader() {
            binding.messagedReceived.text =
                "${stringResolver.headerName()}. ${stringResolver.headerRole()}"
        }

        private fun hideOwnerViews() {
            binding.messagedReceived.gone()
            binding.ownerImage.gone()
            binding.ownerLabel.gone()
        }

        private fun setUnreadIndicatorVisible(visible: Boolean) {
            if (visible) {
                binding.unreadIndicator.visible()
            } else {
                binding.unreadIndicator.invisible()
            }
        }

        private fun bindAttachments(
            attachments: List<BeaconAttachment>,
            attachmentClick: ((BeaconAttachment, String) -> Unit),
            conversationId: String
        ) {
            // An empty list only hides the container and leaves any children from an earlier bind
            // in place, hidden.
            if (attachments.isEmpty()) {
                binding.attachmentsContainer.gone()
                return
            }
            // Holders are recycled, so the views from the previous bind are removed first; without
            // this, attachments would pile up across binds.
            binding.attachmentsContainer.removeAllViews()

            attachments.forEach { attachment ->
                val textView = (
                    LayoutInflater.from(itemView.context)
                            .inflate(
                                R.layout.hs_beacon_view_conversation_attachment,
                                binding.attachmentsContainer,
                                false
                            ) as TextView
                    ).apply {
                    text = attachment.filename
                    // Each listener captures its own attachment, so a tap reports the file that
                    // was tapped together with this conversation's id.
                    setOnClickListener { view: View? ->
                        handleAttachmentClick(attachmentClick, attachment, conversationId, view)
                    }
                }
                binding.attachmentsContainer.addView(textView)
            }
            binding.attachmentsContainer.visible()
        }

        private fun handleAttachmentClick(
            attachmentClick: ((BeaconAttachment, String) -> Unit),
            attachment: BeaconAttachment,
            conversationId: String,
            view: View?
        ) {
            attachmentClick.invoke(attachment, conversationId)
        }

        private fun bindOwner(owner: OwnerState.NamedOwner) {
            binding.messagedReceived.gone()
            binding.ownerImage.renderAvatarOrInitials(owner.avatarUrl, owner.name)
            binding.ownerImage.visible()

            // The null branch hides the label so that a recycled row does not keep showing the
            // previous owner's label.
            if (owner.label != null) {
                binding.ownerLabel.text = owner.label
                binding.ownerLabel.visible()
            } else {
                binding.ownerLabel.gone()
            }
        }

        private fun bindTimestamp(timestamp: String) {
            // The raw timestamp string is turned into relative text in the locale that
            // stringResolver supplies.
            binding.timestamp.text = timestamp.relativeTime(stringResolver.dateLocale())
        }

        private fun bindStatus(visible: Boolean) {
            binding.ownerImage.gone()
            binding.ownerLabel.text = stringResolver.defaultOwnerName()
            binding.ownerLabel.visible()
            // The status line follows showStatus, while the label always shows the default owner
            // name.
            binding.messagedReceived.setVisible(visible)
        }

        private fun bindBody(
            body: String,
            linkedArticleIds: Map<String, String>,
            hyperlinkClicked: (URL: String, title: String) -> Unit
        ) {
            // An empty body hides the view and returns early, so no link handling is set up for
            // it.
            if (body.isEmpty()) {
                binding.threadBody.gone()
                return
            }

            with(binding.threadBody) {
                text = body
                // Without LinkMovementMethod, the links in the text would not receive taps.
                movementMethod = LinkMovementMethod.getInstance()
                clearLinks()
                // The listener holds the map read at this bind, so later changes to the linked ids
                // reach this row only when it rebinds.
                setLinkListener(
                    ArticleLinkListener(
                        hyperlinkClicked,
                        linkedArticleIds
                    )
                )
                visible()
            }
        }
    }

    class ShowMoreViewHolder(
        containerView: View,
        private val showMoreClicked: (position: Int, page: Int) -> Unit,
        private val stringResolver: StringResolver
    ) : ConversationViewHolder(containerView) {

        private val binding = ShowMoreItemBinding.bind(containerView)

        override fun bind(item: ConversationAdapterItem, itemClick: ((View) -> Unit)) {
            binding.showMoreLabel.apply {
                text = stringResolver.showMoreLabel()
                setDebouncedClickListener {
                    // adapterPosition is read when the tap happens rather than at bind time, so it
                    // reflects where the row sits at that moment; the page comes from the bound
                    // item.
                    showMoreClicked(
                        adapterPosition,
                        (item as ConversationAdapterItem.ShowMore).page
                    )
                }
            }
        }
    }

    /**
     * Because the class is sealed, only the two holders nested here can extend it.
     */
    sealed class ConversationViewHolder(
        override val containerView: View
    ) : BaseListAdapter.ViewHolderBase(containerView)

    /**
     * Every view type other than show-more, the chat type included, gets the conversation layout.
     */
    private fun getLayoutId(viewType: Int): Int = when (viewType) {
        SHOW_MORE_ITEM_VIEW_TYPE -> R.layout.hs_beacon_item_conversation_show_more
        else -> R.layout.hs_beacon_item_conversation
    }

    override fun getViewTypeAt(position: Int): Int {
        // The when covers both subclasses of the sealed item type, so it needs no else branch, and
        // a new subclass will not compile until it is handled here.
        return when (getItem(position)) {
            is ConversationAdapterItem.MessageItem -> CHAT_ITEM_VIEW_TYPE
            is ConversationAdapterItem.ShowMore -> SHOW_MORE_ITEM_VIEW_TYPE
        }
    }

    // Drops the last item and the item at index, then inserts the given items at index.
    fun replaceItems(
        index: Int,
        items: List<ConversationAdapterItem>
    ) {
        // The list is copied because currentList cannot be changed in place.
        val newList = currentList.toMutableList()

        // Example: given [A, B, C, D], index 1 and items [X, Y], removing the last entry gives [A,
        // B, C], removing index 1 gives [A, C], and the insert gives [A, X, Y, C]. After the last
        // entry is gone, index must still be inside the list, or removeAt throws
        // IndexOutOfBoundsException.
        val lastIndex = newList.lastIndex
        newList.removeAt(lastIndex).also {
            notifyItemRemoved(lastIndex)
        }

        newList.removeAt(index).also {
            notifyItemRemoved(index)
        }

        newList.addAll(index, items)
        notifyItemRangeChanged(index, items.size)

        // submitList then diffs newList against the list the adapter currently holds, using
        // ConversationDiffs.
        submitList(newList)
    }

    /**
     * Rows that are already bound keep the map they read until they bind again.
     */
    fun setLinkedArticleIds(ids: Map<String, String>) {
        linkedArticleIds = ids
    }

    companion object {
        /**
         * Negative values serve as the two view-type ids that getViewTypeAt returns.
         */
        private const val CHAT_ITEM_VIEW_TYPE = -1
        private const val SHOW_MORE_ITEM_VIEW_TYPE = -2
    }
}
