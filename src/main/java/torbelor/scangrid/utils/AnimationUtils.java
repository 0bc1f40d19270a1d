package torbelor.scangrid.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations for the survey ViewAnimator: forward slides the new screen in from the right,
 * back slides it in from the left.
 */
public class AnimationUtils {

    public static Animation inAnim, outAnim, inAnim_back, outAnim_back;

    static {
        init();
    }

    public static void init() {
        inAnim = slide(1f, 0f);
        outAnim = slide(0f, -1f);
        inAnim_back = slide(-1f, 0f);
        outAnim_back = slide(0f, 1f);
    }

    private static Animation slide(float fromX, float toX) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
                Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f);
        animation.setDuration(300);
        return animation;
    }
}
