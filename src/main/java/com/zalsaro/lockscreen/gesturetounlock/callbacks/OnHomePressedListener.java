/*
 * Contract for reacting to short and long presses of the home button.
 */
package com.zalsaro.lockscreen.gesturetounlock.callbacks;

public interface OnHomePressedListener {

    void onHomePressed();

    void onHomeLongPressed();
}
