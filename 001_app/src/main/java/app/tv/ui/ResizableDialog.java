/*
 * Dialog that, once created, sets its window to wrap its content horizontally and to the real
 * display height divided by 1.2 vertically. Without a window, or if measuring fails, it keeps its
 * default size.
 */
package app.tv.ui;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;

public class ResizableDialog extends AppCompatDialog {
    public ResizableDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(null == getWindow()){
            return;
        }
        try {
            Point size = new Point();
            WindowManager w = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display d = w.getDefaultDisplay();
            // getRealSize includes system decoration areas. Example: a display 1080 pixels tall
            // gives roughly 900 pixels, because the float quotient is truncated by the int cast.
            d.getRealSize(size);
            getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (size.y / 1.2f));
        }catch (Throwable ignored){

        }
    }
}
