/*
 * Static helpers built on the application context from GamePlatformImpl: asset images turned into
 * drawables, the screen size, the foreground check and dialog window setup. setDialogContentView
 * ties them together by loading its background through getDrawable.
 */
package com.obtatec.game.offlinesdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.obtatec.game.offlinesdk.common.GamePlatformImpl;
import com.obtatec.gsp.util.GnCommonUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers that need the application context, so they work only after GamePlatform.init.
 */
public class Utils {
    private static final String TAG = "Utils";

    /**
     * Loads assets/game/drawable/fileName. An image that carries a compiled nine-patch chunk gives a
     * NinePatchDrawable, any other a BitmapDrawable; null when it cannot be read.
     */
    public static Drawable getDrawable(String fileName) {
        Context context = GamePlatformImpl.getAppContext();
        InputStream is = null;
        // The stream is closed in finally on every path, including the early null return when the
        // image cannot be decoded.
        try {
            is = context.getAssets().open(Constant.DRAWABLE_PATH_HEADER + fileName);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            if (null == bitmap) {
                return null;
            }
            Resources resources = context.getResources();
            byte[] chunk = bitmap.getNinePatchChunk();
            // Only a bitmap that carries a compiled nine-patch chunk stretches by its patches; a
            // plain image has no chunk and falls through to a BitmapDrawable.
            if (NinePatch.isNinePatchChunk(chunk)) {
                // An empty Rect gives the drawable zero padding, so the content view's own padding
                // decides the spacing.
                return new NinePatchDrawable(resources, bitmap, chunk, new Rect(), fileName);
            }
            return new BitmapDrawable(resources, bitmap);
        } catch (IOException e) {
            LogUtils.loge(TAG, LogUtils.getFunctionName() + " " + fileName, e);
            return null;
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogUtils.loge(TAG, LogUtils.getFunctionName(), e);
                }
            }
        }
    }

    /**
     * The screen in the current orientation, so width and height swap after a rotation.
     */
    public static Rect getScreenRect() {
        DisplayMetrics metrics = GamePlatformImpl.getAppContext().getResources().getDisplayMetrics();
        // Example: a 1080x1920 portrait screen gives Rect(0,0,1080,1920), and in landscape it
        // gives Rect(0,0,1920,1080).
        return new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * The own package while the app is on top (GnCommonUtil.isTopApp), else null.
     */
    public static String getTopActivityPkgName() {
        Context context = GamePlatformImpl.getAppContext();
        return GnCommonUtil.isTopApp(context) ? context.getPackageName() : null;
    }

    /**
     * Makes content the whole dialog: no title bar, the named drawable as its background (the
     * dialog_layout_bg colour when it cannot be loaded) and the given window width.
     */
    public static void setDialogContentView(Dialog dialog, View content, String backgroundName, int width) {
        // Must come before setContentView, because Android throws if a window feature is requested
        // after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable background = getDrawable(backgroundName);
        content.setBackgroundDrawable(null != background ? background : new ColorDrawable(R.color.dialog_layout_bg));
        dialog.setContentView(content);
        // A transparent window background lets only the content's own drawable show, so a
        // nine-patch's shaped edges are not boxed by the default dialog background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Set after setContentView. The height always wraps the content; only the width is up to
        // the caller, e.g. WRAP_CONTENT from WaittingDialog.
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
