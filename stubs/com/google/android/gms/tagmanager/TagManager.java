package com.google.android.gms.tagmanager;

import android.content.Context;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Stand-in for Google Tag Manager: loads a container from the app's raw
 * resources only, never from the network, and routes DataLayer events to it.
 */
public class TagManager {
    private static TagManager instance;
    private final Context context;
    private final DataLayer dataLayer = new DataLayer();

    private TagManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager(context);
        }
        return instance;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }

    /** Reads the container JSON from res/raw; the container id only names it. */
    public ContainerHolder loadContainerDefaultOnly(String containerId, int defaultContainerResourceId) {
        String json;
        try (InputStream in = context.getResources().openRawResource(defaultContainerResourceId);
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            json = scanner.hasNext() ? scanner.next() : "{}";
        } catch (Exception e) {
            json = "{}";
        }
        Container container = new Container(containerId, json);
        dataLayer.containers.put(containerId, container);
        return new ContainerHolder(container);
    }
}
