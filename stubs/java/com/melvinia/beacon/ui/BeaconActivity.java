/*
 * Stand-in for the help SDK's BeaconActivity: a plain screen that shows which Beacon screen was
 * asked for (help home, an article, or the contact form with its pre-filled text and attachments).
 */
package com.melvinia.beacon.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.melvinia.beacon.Beacon;
import com.melvinia.beacon.model.BeaconScreens;
import com.melvinia.beacon.model.PreFilledForm;

import java.util.ArrayList;

public class BeaconActivity extends Activity {

    private static final String EXTRA_SCREEN = "EXTRA_SCREEN";
    private static final String EXTRA_ARGS = "EXTRA_ARGS";

    public static void open(Context context) {
        start(context, new Intent(context, BeaconActivity.class));
    }

    public static void open(Context context, BeaconScreens screen, ArrayList<String> args) {
        Intent intent = new Intent(context, BeaconActivity.class)
                .putExtra(EXTRA_SCREEN, screen.name())
                .putStringArrayListExtra(EXTRA_ARGS, args);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String screen = getIntent().getStringExtra(EXTRA_SCREEN);
        ArrayList<String> args = getIntent().getStringArrayListExtra(EXTRA_ARGS);

        StringBuilder text = new StringBuilder("Beacon " + Beacon.getBeaconId() + "\n");
        if (Beacon.getEmail() != null) {
            text.append("Signed in as ").append(Beacon.getEmail()).append("\n");
        }
        if (BeaconScreens.ARTICLE_SCREEN.name().equals(screen)) {
            text.append("Article ").append(args.get(0));
        } else if (BeaconScreens.CONTACT_FORM_SCREEN.name().equals(screen)) {
            PreFilledForm form = Beacon.getPreFilledForm();
            text.append("Contact us\n").append(form.message).append("\n")
                    .append(form.attachments.size()).append(" attachment(s)");
        } else {
            text.append("Help");
        }

        TextView textView = new TextView(this);
        textView.setText(text);
        setContentView(textView);
    }
}
