/*
 * Loads a class by name and holds one instance of it, created through its no-argument constructor,
 * for the detector wrappers to call by reflection.
 */
package com.ralnevio.facesdk.detector.huawei;

import java.lang.reflect.Method;

import reflection.ReflectionHelper;

import logging.Logger;

public class ReflectiveInstance {

    public Object instance;

    public ReflectiveInstance(String className) {
        instantiate(className);
    }

    public void instantiate(String className) {
        Class<?> clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class aborts construction with this exception, so no wrapper can be
            // created without the library.
            throw new NullPointerException("Huawei Vision is absent. You should include Huawei Vision to your project.");
        }
        try {
            instance = clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            // A failure to construct the instance is only logged, and instance stays null.
            Logger.error(e);
        }
    }

    public boolean isReleased() {
        Method isDetectorReleased = ReflectionHelper.findMethod(instance, "isDetectorReleased");
        Object released = ReflectionHelper.invoke(instance, isDetectorReleased);
        // A null result counts as not released, so isAvailable then reports true.
        return released != null && (Boolean) released;
    }

}
