/*
 * Shows one welcome page with an image and a message. `newInstance` packs both into the fragment's
 * argument bundle, `onCreate` reads them back into fields, and `onCreateView` binds them to the
 * inflated layout. The arguments must therefore be set before `onCreate` runs, and `onCreate` must
 * run before `onCreateView`.
 */
package com.thegrizzlylabs.geniusfax.ui.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.thegrizzlylabs.geniusfax.R;

public class WelcomeFragment extends Fragment {

    private int imageId;
    private String message;

    private static final String IMAGE_ID_KEY = "IMAGE_ID_KEY";
    private static final String MESSAGE_KEY = "MESSAGE_KEY";

    /**
     * The values travel in the argument bundle rather than a constructor because the framework
     * restores fragment arguments when it recreates the fragment through its no-argument
     * constructor.
     */
    public static WelcomeFragment newInstance(int imageId, String message) {

        WelcomeFragment fragment = new WelcomeFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(IMAGE_ID_KEY, imageId);
        bundle.putString(MESSAGE_KEY, message);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both keys must be present or `onCreate` throws. A fragment built without `newInstance`
        // has no arguments at all, so `getArguments()` returns null here and the call fails before
        // reaching the key check.
        if (getArguments().containsKey(IMAGE_ID_KEY) && getArguments().containsKey(MESSAGE_KEY)) {
            imageId = getArguments().getInt(IMAGE_ID_KEY);
            message = getArguments().getString(MESSAGE_KEY);
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // `attachToRoot` is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.welcome_fragment, container, false);

        ImageView imageView = view.findViewById(R.id.image_view);
        imageView.setImageResource(imageId);

        TextView textView = view.findViewById(R.id.text_view);
        textView.setText(message);

        return view;

    }
}
