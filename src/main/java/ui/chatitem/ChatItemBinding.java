/*
 * Binds a chat item layout rooted at a RelativeLayout, giving typed access to its author avatar,
 * author name, bubble, loading-dots image and message text. The static bind method looks up each
 * required child by id, one after another, and builds the binding only when all five are found.
 * Otherwise it throws, naming the first id that was missing. The root and the container field hold
 * the same view.
 */
package ui.chatitem;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melvinia.beacon.internal.presentation.common.widget.AvatarView;
import com.melvinia.beacon.ui.R;

public final class ChatItemBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final AvatarView chatItemAuthorAvatar;

    @NonNull
    public final AppCompatTextView chatItemAuthorName;

    @NonNull
    public final FrameLayout chatItemBubble;

    @NonNull
    public final ImageView chatItemLoadingDots;

    @NonNull
    public final AppCompatTextView chatItemMessage;

    @NonNull
    public final RelativeLayout container;

    /**
     * Private, so instances come only from bind, which passes the same RelativeLayout as both
     * rootView and the last parameter.
     */
    private ChatItemBinding(@NonNull RelativeLayout rootView, @NonNull AvatarView chatItemAuthorAvatar, @NonNull AppCompatTextView chatItemAuthorName, @NonNull FrameLayout chatItemBubble, @NonNull ImageView chatItemLoadingDots, @NonNull AppCompatTextView chatItemMessage, @NonNull RelativeLayout relativeLayout) {
        this.rootView = rootView;
        this.chatItemAuthorAvatar = chatItemAuthorAvatar;
        this.chatItemAuthorName = chatItemAuthorName;
        this.chatItemBubble = chatItemBubble;
        this.chatItemLoadingDots = chatItemLoadingDots;
        this.chatItemMessage = chatItemMessage;
        // container and rootView therefore refer to one object.
        this.container = relativeLayout;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ChatItemBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup so that, when a lookup returns null, the exception
        // below reports the id that failed; for example, a missing bubble yields the
        // chatItemBubble resource name.
        int id = R.id.chatItemAuthorAvatar;
        AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
        if (avatarView != null) {
            id = R.id.chatItemAuthorName;
            AppCompatTextView appCompatTextView = ViewBindings.findChildViewById(rootView, id);
            if (appCompatTextView != null) {
                id = R.id.chatItemBubble;
                FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
                if (frameLayout != null) {
                    id = R.id.chatItemLoadingDots;
                    ImageView imageView = ViewBindings.findChildViewById(rootView, id);
                    if (imageView != null) {
                        id = R.id.chatItemMessage;
                        AppCompatTextView appCompatTextView2 = ViewBindings.findChildViewById(rootView, id);
                        if (appCompatTextView2 != null) {
                            // The cast assumes the root view is a RelativeLayout; any other root
                            // type throws ClassCastException here rather than the
                            // NullPointerException below.
                            RelativeLayout relativeLayout = (RelativeLayout) rootView;
                            return new ChatItemBinding(relativeLayout, avatarView, appCompatTextView, frameLayout, imageView, appCompatTextView2, relativeLayout);
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null; lookups after that one are never attempted.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
