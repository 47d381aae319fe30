/*
 * A ProgressDialog preset with a loading message.
 */
package com.galsarex.youcai.util;

import android.app.ProgressDialog;
import android.content.Context;

public class HkDialogLoading extends ProgressDialog {
    public HkDialogLoading(Context context) {
        super(context);
        setMessage("加载中...");
    }
}
