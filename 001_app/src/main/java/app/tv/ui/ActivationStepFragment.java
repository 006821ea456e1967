/*
 * Shows a leanback guided step reporting a successful activation. Fixed HTML text is rendered into
 * the guidance description view, and the step has a single Continue action. Clicking that action
 * starts PlaybackActivity and then finishes the hosting activity, using a transition finish on
 * Lollipop and later.
 */
package app.tv.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.bririfen.raldetec.R;
import com.bririfen.raldetec.presentation.view.activity.PlaybackActivity;
import com.google.android.exoplayer2.util.Util;

import java.util.List;

public class ActivationStepFragment extends GuidedStepSupportFragment {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getArguments();
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle bundle) {
        getActivity().getResources().getDrawable(R.drawable.ic_view_grid);
        // Only the title is set here; the empty description is replaced in onCreateView with
        // styled HTML.
        return new GuidanceStylist.Guidance("Activation Successful!", "", null, null);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The superclass inflates the guidance layout first, so guidance_description already
        // exists when it is looked up and overwritten.
        View view = super.onCreateView(layoutInflater, viewGroup, bundle);
        TextView textView = view.findViewById(R.id.guidance_description);
        Spanned result = null;
        // From Android N the flags overload is used with FROM_HTML_MODE_LEGACY. Older releases
        // only have the single-argument fromHtml, which parses the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml("Your code is now active. <br><br><br> <big><font face='sans-serif-light'> Code: <font color='#0c96eb'><b>1234567891</b></font><br><br>Expire Date: <font color='#eeeeee'>2012/12/12</font></font></big>",Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml("Your code is now active. <br><br><br> <big><font face='sans-serif-light'> Code: <font color='#0c96eb'><b>1234567891</b></font><br><br>Expire Date: <font color='#eeeeee'>2012/12/12</font></font></big>");
        }
        // Setting the parsed Spanned keeps the size, font, color and bold spans in the displayed
        // text.
        textView.setText(result, TextView.BufferType.SPANNABLE);
        return view;
    }

    @Override
    public void onCreateActions(List<GuidedAction> list, Bundle bundle) {
        Context context = getContext();
        GuidedAction.Builder builder = new GuidedAction.Builder(context);
        // onGuidedActionClicked starts playback only for an action whose getId() is 0L, so keep this value and that check in
        // step.
        builder.id(0L);
        builder.title("Continue");
        builder.description("");
        // Build the action from the builder state
        GuidedAction action = builder.build();
        // Only one action is added, so it is the only one onGuidedActionClicked can receive.
        list.add(action);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction guidedAction) {
        if (guidedAction.getId() == 0L) {
            // Playback is started before this activity is closed.
            Intent resultIntent = new Intent(getContext(), PlaybackActivity.class);
            startActivity(resultIntent);
            // finishAfterTransition exists from Lollipop onward; older versions finish the
            // activity directly.
            if (Util.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().finishAfterTransition();
            } else {
                getActivity().finish();
            }
        }

    }
}
