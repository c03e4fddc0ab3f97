/*
 * A compound view that shows a fax's state either as a tinted icon or as a spinner. The
 * constructor inflates its own child layout into itself and keeps the two child views. update then
 * decides which of the two is visible and, for the icon, which drawable and color it gets.
 */
package com.thegrizzlylabs.geniusfax.ui.fax;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.thegrizzlylabs.geniusfax.R;
import com.thegrizzlylabs.geniusfax.model.FaxStatus;

public class FaxStatusLayout extends LinearLayout {

    private final ProgressBar statusSpinner;
    private final ImageView statusImage;

    /**
     * This is the two-argument form the framework calls when the view is declared in an XML
     * layout.
     */
    public FaxStatusLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = layoutInflater.inflate(R.layout.fax_status_layout, this, true);

        statusSpinner = root.findViewById(R.id.status_spinner);
        statusImage = root.findViewById(R.id.status_image);
    }

    public void update(final Context context, final FaxStatus status) {
        // Both views are reset to the icon state first, so each call starts from the same state
        // whatever status was shown before.
        statusImage.setVisibility(VISIBLE);
        statusSpinner.setVisibility(GONE);

        // status must not be null, because switching on a null enum throws NullPointerException.
        switch (status) {
            case SUCCESS:
            case RECEIVED:
                statusImage.setImageResource(R.drawable.ic_check_white_24dp);
                // SRC_ATOP tints the white icon with the color and keeps the icon's own shape.
                statusImage.setColorFilter(context.getResources().getColor(R.color.green), PorterDuff.Mode.SRC_ATOP);
                break;

            case FAILURE:
                statusImage.setImageResource(R.drawable.ic_action_warning);
                statusImage.setColorFilter(context.getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
                break;

            // Uses the same check icon as a success but tints it orange instead of green.
            case RECEIVED_PENDING_CREDITS:
                statusImage.setImageResource(R.drawable.ic_check_white_24dp);
                statusImage.setColorFilter(context.getResources().getColor(R.color.orange), PorterDuff.Mode.SRC_ATOP);
                break;

            // Statuses with no case above, such as UPLOADING and UPLOADED, show the spinner
            // instead of the icon.
            default:
                statusImage.setVisibility(GONE);
                statusSpinner.setVisibility(VISIBLE);
        }
    }
}
