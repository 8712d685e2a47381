/*
 * Lazily creates the one shared game proxy, wiring PepperManageCenter in both as the lifecycle
 * handler and as the user manager. Double-checked locking on a volatile field makes concurrent
 * first calls build only one instance.
 */
package com.pelnono.sdk.base;

import com.pelnono.sdk.PepperManageCenter;

/**
 * 当前类是SDK接口的实现类
 *
 */
public class XljGameProxy extends Pepper_BaseGameProxy{
	private static volatile XljGameProxy instance;

	private XljGameProxy() {
		
	}

	private XljGameProxy(Pepper_BaseActivityLife mPepper_BaseActivityLife) {
		super(mPepper_BaseActivityLife);
	}
	
	
	public static  Pepper_IBaseGameProxy getInstance() {
		
		if (instance == null) {
			synchronized (XljGameProxy.class) {
				if (instance == null) {
					instance = new XljGameProxy(PepperManageCenter.getInstance());
					instance.setUserManager(PepperManageCenter.getInstance());
				}
			}
		}
		return instance;
	}

}
