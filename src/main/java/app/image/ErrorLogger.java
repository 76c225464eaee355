package app.image;

import android.util.Log;

/** Reports a caught exception or error to the log under the given tag. */
public class ErrorLogger {

    public ErrorLogger() {
    }

    public void log(Throwable t, String tag) {
        Log.e(tag, String.valueOf(t.getMessage()), t);
    }
}
