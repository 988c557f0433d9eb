// Stand-in for Fabric: keeps the application context and the kits it was started with.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static Fabric singleton;

    private final Context context;
    private final List<Object> kits;

    private Fabric(Context context, List<Object> kits) {
        this.context = context;
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Object... kits) {
        // Replaces the instance on each call; real Fabric keeps its first instance.
        singleton = new Fabric(context.getApplicationContext(), Arrays.asList(kits));
        return singleton;
    }

    public static synchronized Fabric getInstance() {
        return singleton;
    }

    public Context getContext() {
        return context;
    }

    public List<Object> getKits() {
        return kits;
    }
}
