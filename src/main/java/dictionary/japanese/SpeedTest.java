/*
 * Measures elapsed wall-clock time in milliseconds between start and a later timeUsed call, using
 * a Chronometer only to hold the starting base time.
 */
package dictionary.japanese;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Chronometer;

class SpeedTest {

    private Context context;
    private Chronometer chronometer;

    SpeedTest(Context context){
        this.context = context;
    }

    /**
     * Must be called before stop or timeUsed, because those use the chronometer created here.
     */
    void start(){
        chronometer = new Chronometer(context);
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
    }

    void stop(){
        chronometer.stop();
    }

    String timeUsed(){
        // Measured from the base up to this call, whether or not stop ran; a base of 1000 with the
        // clock at 1250 gives "250 ms".
        long timeElapsed = SystemClock.elapsedRealtime() - chronometer.getBase();
        return String.valueOf(timeElapsed) + " ms";
    }
}
