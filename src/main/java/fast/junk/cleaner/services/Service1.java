package fast.junk.cleaner.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keep-alive service of the daemon's first process; it does no work of its own.
 */
public class Service1 extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
