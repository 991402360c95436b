package com.ralnevio.facesdk.detector.huawei;

import java.lang.reflect.Method;

import reflection.ReflectionHelper;

import logging.Logger;

public class ReflectiveInstance {

    public Object instance;

    public ReflectiveInstance(String moduleName) {
        instantiate(moduleName);
    }

    public void instantiate(String moduleName) {
        Class<?> clazz = null;
        try {
            clazz = Class.forName(moduleName);
        } catch (ClassNotFoundException e) {
            throw new NullPointerException("Huawei Vision is absent. You should include Huawei Vision to your project.");
        }
        try {
            instance = clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            Logger.error(e);
        }
    }

    public boolean isReleased() {
        Method released = ReflectionHelper.findMethod(instance, "isDetectorReleased");
        Object field = ReflectionHelper.invoke(instance, released);
        return field != null && (Boolean) field;
    }

}
