/*
 * Callback handed through exit to Pepper_IBaseUserManager.exit.
 */
package com.pelnono.sdk.base;

public abstract class XljExitCallback implements ICallback{
    public abstract void onExitSdk();
}
