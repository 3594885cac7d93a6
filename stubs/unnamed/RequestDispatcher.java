// Stand-in for the purchases library's request dispatcher: runs posted work on the main thread
// after the request's delay.
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class RequestDispatcher {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void post(Runnable work, RequestDelay delay) {
        handler.postDelayed(work, delay.millis);
    }
}
