/*
 * Callback that receives the item id ButtonDialog passes when its first button is clicked.
 */
package com.qualelin.weblink.launcher.listener;

public interface IPopUpButtonEventListener extends EventListener {

    void buttonEvent(int sel);

}
