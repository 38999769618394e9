/*
 * Stand-in for the Cocos2d-x engine's GL surface (the engine itself is not part of this project).
 * It renders nothing; queueEvent runs the queued events one after another, in order, on a thread
 * of their own, as the engine's GL thread would.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private static Cocos2dxGLSurfaceView sInstance;
    private static final ExecutorService sGLThread = Executors.newSingleThreadExecutor();

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        sInstance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return sInstance;
    }

    @Override
    public void queueEvent(Runnable runnable) {
        sGLThread.execute(runnable);
    }
}
