/*
 * Logs each successful BLE write at error level with the total and the written chunk in hex, and
 * ignores write failures.
 */
package app.ble;

import android.util.Log;

import com.clj.fvble.callback.BleWriteCallback;
import com.clj.fvble.exception.BleException;
import com.ixnera.fvbleunlocklib.FVBLEUnlock;

public class WriteLogCallbackB extends BleWriteCallback {
    /**
     * The unlock argument is accepted but neither stored nor used.
     */
    public WriteLogCallbackB(FVBLEUnlock unlock) {
        super();
    }

    @Override
    public void onWriteFailure(BleException e) {
    }

    @Override
    public void onWriteSuccess(int current, int total, byte[] justWrite) {
        Log.e("FVBLEUnlock", "onWriteSuccess, total = " + total);
        Log.e("FVBLEUnlock", "justWrite = " + PacketCodec.bytesToHex(justWrite));
    }
}
