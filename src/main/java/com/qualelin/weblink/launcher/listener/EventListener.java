/*
 * Empty marker interface that listener types such as IPopUpButtonEventListener extend.
 */
package com.qualelin.weblink.launcher.listener;

public interface EventListener {
}
