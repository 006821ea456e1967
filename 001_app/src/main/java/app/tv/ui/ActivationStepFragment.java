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

import b.m.o.c_2;
import b.m.u.o;
import b.m.u.p;

import com.bririfen.raldetec.R;
import com.bririfen.raldetec.presentation.view.activity.PlaybackActivity;
import com.google.android.exoplayer2.util.Util;

import java.util.List;

/**
 * Confirmation step shown after activation. Its single action starts playback and closes the host
 * activity.
 */
public class ActivationStepFragment extends c_2 {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getArguments();
    }

    @Override
    public o.a_2 a(Bundle bundle) {
        getActivity().getResources().getDrawable(R.drawable.ic_view_grid);
        return new o.a_2("Activation Successful!", "", null, null);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View super_view = super.onCreateView(layoutInflater, viewGroup, bundle);
        TextView textView = super_view.findViewById(R.id.guidance_description);
        Spanned result = null;
        // From API 24 fromHtml takes a flags argument. Legacy mode renders the same markup as the
        // one-argument call used below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml("Your code is now active. <br><br><br> <big><font face='sans-serif-light'> Code: <font color='#0c96eb'><b>1234567891</b></font><br><br>Expire Date: <font color='#eeeeee'>2012/12/12</font></font></big>",Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml("Your code is now active. <br><br><br> <big><font face='sans-serif-light'> Code: <font color='#0c96eb'><b>1234567891</b></font><br><br>Expire Date: <font color='#eeeeee'>2012/12/12</font></font></big>");
        }
        // SPANNABLE keeps the colour, size and bold spans produced from the markup.
        textView.setText(result, TextView.BufferType.SPANNABLE);
        return super_view;
    }

    @Override
    public void a(List<p> list, Bundle bundle) {
        Context context = getContext();
        p.b_2 builder;
        builder = new p.a_2(context);
        // c starts playback only for an action whose a is 0L, so keep this value and that check in
        // step.
        builder.a = 0L;
        builder.b = "Continue";
        builder.d = "";
        // Copy the builder state into the action
        p action = new p();
        action.a(builder.a);
        action.c = builder.b;
        action.b(builder.c);
        action.d = builder.d;
        action.a(builder.e);
        action.a(builder.g);
        action.h = builder.i;
        action.i = builder.j;
        action.j = builder.k;
        action.m = builder.f;
        action.k = builder.l;
        action.l = builder.m;
        action.e = builder.h;
        action.n = builder.n;
        action.o = builder.o;
        // Only one action is added, so it is the only one c can receive.
        list.add(action);
    }

    @Override
    public void c(p guidedAction) {
        if (guidedAction.a == 0L) {
            Intent resultIntent = new Intent(getContext(), PlaybackActivity.class);
            startActivity(resultIntent);
            // finishAfterTransition exists only from API 21. Older devices finish at once.
            if (Util.SDK_INT >= 21) {
                getActivity().finishAfterTransition();
            } else {
                getActivity().finish();
            }
        }

    }
}
