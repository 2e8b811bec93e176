/*
 * Applies each spring value of the chain to one child row. Rows other than the touched one take
 * the value as translation minus translationOffset. The touched row's value becomes scrolling of
 * the HwScrollView, except at the top or bottom edge, where it becomes translation.
 */
package com.hihonor.uikit.hwscrollview.widget.springchain;

import android.view.View;

import com.hihonor.dynamicanimation.ChainListener;
import com.hihonor.dynamicanimation.DynamicAnimation;

class SpringChildListener extends ChainListener {
    final View childView;
    final HwSpringChainManager owner;

    SpringChildListener(HwSpringChainManager manager, View view) {
        owner = manager;
        childView = view;
    }

    @Override
    public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
        int springNum = owner.scrollLayout.indexOfChild(childView);

        // Rows not being dragged, and all rows before the first touch, are only translated.
        if (owner.activeView == null || owner.activeView != childView) {
            childView.setTranslationY(value - owner.translationOffset);
            return;
        }

        // At the top with a positive value the offset resets to 0 and the full value becomes
        // translation.
        if (owner.scrollView.getScrollY() == 0 && value > 0) {
            owner.translationOffset = 0;
            childView.setTranslationY(value - owner.translationOffset);
            return;
        }

        int scrollRangeCur = owner.scrollRange;
        // At the bottom past -scrollRange only the excess becomes translation, e.g. range 500 and
        // value -540 give -40.
        if (owner.scrollView.getScrollY() == owner.scrollRange && value < -scrollRangeCur) {
            owner.translationOffset = -scrollRangeCur;
            childView.setTranslationY((int) (value - owner.translationOffset));
            return;
        }

        // Scrolls by the change since the last frame, e.g. offset -100 and value -130 scroll by
        // 30; a translated row is then zeroed with its siblings shifted, and the offset records
        // the absorbed value.
        owner.scrollView.scrollBy(0, (int) (owner.translationOffset - value));
        if (Float.compare(childView.getTranslationY(), 0) != 0) {
            owner.moveSiblings(childView, springNum, value);
        }
        owner.translationOffset = value;
    }
}
