/*
 * Extends the default nav bar with a square speech icon added to the frm_nb_right container. A tap
 * asks the speech plug-in through PluginBridge to recognise speech and hands the text to the page
 * listener's onNbSearch, the same call a typed search makes; a failure shows the plug-in's message
 * in a short toast.
 */
package com.quaralia.ui.baseactivity.control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.bridge.PluginBridge;
import com.quaralia.ui.R;

import java.util.HashMap;

/**
 * A nav bar with a speech button: what the user says, recognised by the speech plug-in, becomes
 * the page's search.
 */
public class SessionManager extends DefaultTitleBar {
    public View speechButton;

    public SessionManager(final Context context, final PageListener listener) {
        super(context, listener);
        ImageView speech = new ImageView(context);
        speech.setImageResource(R.drawable.frm_nb_speech);
        // The icon is size by size pixels, both from the frm_nb_icon dimension; addView with no
        // index puts it after the container's existing children.
        int size = context.getResources().getDimensionPixelSize(R.dimen.frm_nb_icon);
        ((ViewGroup) root.findViewById(R.id.frm_nb_right)).addView(speech, new ViewGroup.LayoutParams(size, size));
        speech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recognize request goes to the plug-in with an empty parameter map.
                PluginBridge.getInstance().invoke(context, "speech", "provider", "recognize",
                        new HashMap<String, String>(), new ResponseCallback<JsonObject>() {
                            @Override
                            public void onResponse(JsonObject result) {
                                // The voiceString text is passed on as returned, without the
                                // trimming SearchBar applies to typed text.
                                listener.onNbSearch(result.get("voiceString").getAsString());
                            }

                            @Override
                            public void onFailure(int code, String message, JsonObject data) {
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
        // This icon is outside the ViewHolder arrays, so setTintColor and reset do not colour it.
        speechButton = speech;
    }
}
