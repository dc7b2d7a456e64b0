/*
 * Keeps one lazily created instance per class for types that implement IColorful, in a static map
 * shared by the whole process. getBean checks the map, then locks on the requested Class object
 * and checks again, so concurrent callers create at most one instance. Classes that don't
 * implement IColorful get null and are never stored.
 */
package com.galnera.base;

import android.annotation.SuppressLint;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.concurrent.ConcurrentHashMap;

public class ColorfulManager implements IColorful {
	@SuppressLint("NewApi")
	private static final ConcurrentHashMap<Class, Object> singletonInstanceMap = new ConcurrentHashMap<Class, Object>(
			200, 0.75f);

	public static <T> T getBean(Class<T> clazz) {
		return getBean(clazz, null, null);
	}

	public static <T> T getBean(Class<T> clazz, Class<T>[] argClazz,
			Object[] args) {

		if (IColorful.class.isAssignableFrom(clazz)) {
			Object instance = singletonInstanceMap.get(clazz);
			if (instance == null) {
				synchronized (clazz) {
					instance = singletonInstanceMap.get(clazz);
					if (instance == null) {
						try {
							if (argClazz == null) {
								// With no argument types, the no-argument constructor is used and
								// args is ignored. Otherwise the declared constructor that matches
								// argClazz is made accessible, so private constructors work too.
								instance = clazz.newInstance();
							} else {
								Constructor<T> constructor = clazz
										.getDeclaredConstructor(argClazz);
								constructor.setAccessible(true);
								instance = constructor.newInstance(args);
							}
							singletonInstanceMap.put(clazz, instance);
							Log.v("ColorfulManager",
									"[GETBEAN]newInstance Class ---> "
											+ clazz.getName());
						} catch (Exception e) {
							// A failed construction is logged and nothing is cached, so this call
							// returns null and the next call tries again.
							Log.v("ColorfulManager",
									"[GETBEAN]newInstance error ---> "
											+ clazz.getName());
							e.printStackTrace();
						}
					}
				}
			}

			return (T) instance;
		} else {
			Log.v("ColorfulManager", "[GETBEAN]not ISingleable bean ---> "
					+ clazz.getName());
			return null;
		}

	}

}
