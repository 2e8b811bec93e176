// Stand-in for the vendor UI animation library: the listener that receives one chain spring's
// updates.
package com.hihonor.dynamicanimation;

public abstract class ChainListener implements DynamicAnimation.OnAnimationUpdateListener {
}
