package com.obsavel.videoeditor.tool;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class QComUtils {

	/**
	 * Clears the object fields declared by the object's own class so that a destroyed
	 * Activity does not keep its views, bitmaps and adapters alive.
	 */
	public static void resetInstanceMembers(Object obj) {
		for (Field field : obj.getClass().getDeclaredFields()) {
			int modifiers = field.getModifiers();
			if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)
					|| field.getType().isPrimitive()) {
				continue;
			}
			try {
				field.setAccessible(true);
				field.set(obj, null);
			} catch (IllegalAccessException e) {
				EdLog.e("QComUtils", "reset " + field.getName() + ": " + e);
			}
		}
	}
}
