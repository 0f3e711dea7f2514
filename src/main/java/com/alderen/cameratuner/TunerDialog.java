/*
 * A rounded white dialog built in code with a chained builder: title, message, an optional custom
 * view or editable field, and up to two buttons. A button runs its action with the dialog, then
 * closes it; a null label leaves that button out.
 */
package com.alderen.cameratuner;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 统一风格的对话框。 */
public class TunerDialog {

    public interface OnAction { void onClick(TunerDialog d); }

    private final Activity activity;
    private final Dialog dialog;
    private final LinearLayout box;
    private final LinearLayout buttons;
    private EditText editText;

    private TunerDialog(Activity a) {
        activity = a;
        dialog = new Dialog(a);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        box = new LinearLayout(a);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(dp(22), dp(20), dp(22), dp(12));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFFFFFFF);
        bg.setCornerRadius(dp(22));
        box.setBackground(bg);
        buttons = new LinearLayout(a);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, dp(12), 0, 0);
        dialog.setContentView(box);
        Window w = dialog.getWindow();
        if (w != null) w.setBackgroundDrawable(new ColorDrawable(0));
    }

    public static TunerDialog create(Activity a) {
        return new TunerDialog(a);
    }

    public TunerDialog title(String s) {
        TextView t = text(s, 18, MainActivity.C_TEXT_MAIN);
        t.setTypeface(Typeface.DEFAULT_BOLD);
        t.setPadding(0, 0, 0, dp(10));
        box.addView(t);
        return this;
    }

    public TunerDialog message(String s) {
        box.addView(text(s, 14, MainActivity.C_TEXT_SUB));
        return this;
    }

    public TunerDialog customView(View v) {
        box.addView(v);
        return this;
    }

    public TunerDialog editable(String initial) {
        editText = new EditText(activity);
        editText.setText(initial);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        editText.setMinLines(4);
        editText.setGravity(Gravity.TOP);
        box.addView(editText);
        return this;
    }

    public EditText getEditText() {
        return editText;
    }

    public TunerDialog negative(String label, OnAction action) {
        return button(label, action, MainActivity.C_TEXT_SUB);
    }

    public TunerDialog positive(String label, OnAction action) {
        return button(label, action, MainActivity.C_ACCENT);
    }

    private TunerDialog button(String label, final OnAction action, int color) {
        if (label == null) return this;
        TextView b = text(label, 15, color);
        b.setTypeface(Typeface.DEFAULT_BOLD);
        b.setPadding(dp(16), dp(10), dp(4), dp(6));
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (action != null) action.onClick(TunerDialog.this);
                dismiss();
            }
        });
        buttons.addView(b);
        return this;
    }

    public void show() {
        if (buttons.getChildCount() > 0 && buttons.getParent() == null) box.addView(buttons);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private TextView text(String s, int sp, int color) {
        TextView t = new TextView(activity);
        t.setText(s);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        t.setTextColor(color);
        return t;
    }

    private int dp(int v) {
        return (int) (v * activity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
