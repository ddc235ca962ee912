package app.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;

import java.lang.reflect.Proxy;

/** Stands in for the system's screen-capture consent screen answering yes. */
public final class ScreenCaptureConsent {

    /** The data that the consent screen hands back with RESULT_OK. */
    public static Intent granted() {
        IMediaProjection token = (IMediaProjection) Proxy.newProxyInstance(
            IMediaProjection.class.getClassLoader(), new Class<?>[]{IMediaProjection.class},
            (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.TRUE
                : method.getReturnType() == int.class ? (Object) 0 : null);
        Binder binder = new Binder();
        binder.attachInterface(token, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder);
        return new Intent().putExtras(extras);
    }

    /** A projection with a callback registered, as a virtual display needs. */
    public static MediaProjection projection(Context context) {
        MediaProjection projection = context.getSystemService(MediaProjectionManager.class)
            .getMediaProjection(Activity.RESULT_OK, granted());
        projection.registerCallback(new MediaProjection.Callback() {}, null);
        return projection;
    }
}
