/*
 * A Dialog that, after every setContentView overload runs, sets its window width to WRAP_CONTENT,
 * so the dialog sizes to its content. The three constructors only choose the theme and whether a
 * touch outside cancels.
 */
package com.obsavel.videoeditor.tool;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class CustomNopaddingDialog extends Dialog {

    public CustomNopaddingDialog(Context context) {
        super(context);
    }

    public CustomNopaddingDialog(Context context,int theme) {
        super(context, theme);
    }

    /**
     * cancelable only controls cancelling on an outside touch. It is not passed to setCancelable,
     * so the back key still follows the Dialog default.
     */
    public CustomNopaddingDialog(Context context,int theme,boolean cancelable) {
        super(context, theme);
        this.setCanceledOnTouchOutside(cancelable);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The width is reset after the content is set on each overload, so the window attributes
        // are rewritten after the view is installed.
        resetDialogWidth(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        resetDialogWidth(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        resetDialogWidth(this);
    }

    /**
     * Static so any Dialog can reuse it. It needs a non-null window and changes only the width,
     * leaving the other attributes untouched.
     */
    public static void resetDialogWidth(Dialog dialog) {
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        //设置dialog宽度自适应
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
    }

}
