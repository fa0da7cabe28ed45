/*
 * Picks the next home background in a fixed rotation and saves that choice in preferences. It then
 * sizes the view to the usable screen height and pans it left over 2000 ms. The caller's listener
 * is attached to the pan, so it hears when the animation ends.
 */
package com.prilafen.android.assist;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prilafen.android.R;
import com.prilafen.android.utils.ScreenUtil;

public class HomePageBackgroundHelper {
    public static final int BACKGROUND_ANIM_DURATION = 2000;

    final static float IMAGE_WH_SCALE = 1f;/* 图片宽高比  */

    /**
     * The order here sets the rotation. The stored index points into this array, so it must stay
     * below the array's length after any change.
     */
    static int[] homeBackgroundPic = new int[]{
            R.drawable.bg_pic1,
            R.drawable.bg_pic2,
            R.drawable.bg_pic3,
            R.drawable.bg_pic4,
            R.drawable.bg_pic5,
            R.drawable.bg_pic6,
            R.drawable.bg_pic7,
    };

    public static void showAnimationPic(Context context, ImageView imageView, Animator.AnimatorListener animatorListener) {
        // The -1 default makes a first launch show index 0, and the last index wraps to 0; with
        // seven images, a stored 6 gives 0 and a stored 2 gives 3.
        int pos = PreferenceManager.getInt(context, PreferenceManager.KEY_CURRENT_HOME_BACKGROUND, -1);
        if (pos == homeBackgroundPic.length - 1) {
            pos = 0;
        } else {
            pos += 1;
        }

        // Saved before display so each call advances exactly one step.
        PreferenceManager.putInt(context, PreferenceManager.KEY_CURRENT_HOME_BACKGROUND, pos);
        int imageHeight = ScreenUtil.getScreenHeight(context) - ScreenUtil.getStatusBarHeight(context);
        int imageWidth = (int) (imageHeight * IMAGE_WH_SCALE);

        // Requires the view's parent to be a FrameLayout, since the cast fails otherwise.
        FrameLayout.LayoutParams para = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        para.width = imageWidth;
        para.height = imageHeight;
        imageView.setLayoutParams(para);

        imageView.setImageResource(homeBackgroundPic[pos]);

        int startX = 0;
        // Pans by the width overflow: a 1080x1920 screen with a 75 px status bar gives an 1845 px
        // square and an endX of -765, which ends with the image's right edge at the screen's right
        // edge.
        int endX = -(imageWidth - ScreenUtil.getScreenWidth(context));
        ObjectAnimator panAnim = ObjectAnimator.ofFloat(imageView, "x", startX, endX);
        panAnim.setDuration(BACKGROUND_ANIM_DURATION);
        panAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        // Added before start so the listener also receives onAnimationStart.
        panAnim.addListener(animatorListener);
        panAnim.start();
    }
}
