package com.google.android.gms.tagmanager;

/** Stand-in for a Tag Manager container holder; with no network there is nothing newer to fetch. */
public class ContainerHolder {
    private final Container container;

    ContainerHolder(Container container) {
        this.container = container;
    }

    public Container getContainer() {
        return container;
    }

    public void refresh() {
    }
}
