package com.torlelin.imagestudio.model;

/**
 * The studio's context; its settings are the session's one store.
 */
public final class StudioContext {

    private static final StudioContext INSTANCE = new StudioContext();

    private StudioContext() {
    }

    public static StudioContext getInstance() {
        return INSTANCE;
    }

    public ImageStudioSession getSettings() {
        return ImageStudioSession.getInstance();
    }
}
