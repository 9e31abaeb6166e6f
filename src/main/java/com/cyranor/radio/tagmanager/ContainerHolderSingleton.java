package com.cyranor.radio.tagmanager;

import com.google.android.gms.tagmanager.ContainerHolder;

/**
 * Keeps the Tag Manager container holder loaded at start-up referenced for the app's lifetime, so
 * the container and its refresh listener stay alive. No code reads it back.
 */
public class ContainerHolderSingleton {

    private static ContainerHolder containerHolder;

    private ContainerHolderSingleton() {
    }

    public static void setContainerHolder(ContainerHolder holder) {
        containerHolder = holder;
    }
}
