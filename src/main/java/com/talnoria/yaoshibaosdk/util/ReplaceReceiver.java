/*
 * Answers the replace broadcast. It first broadcasts code 11 on the result action, then asks
 * GetData.changeDevice to switch devices using the incoming code extra. The outcome is broadcast
 * on that same result action.
 */
package com.talnoria.yaoshibaosdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talnoria.yaoshibaosdk.interfaces.Code;
import com.talnoria.yaoshibaosdk.interfaces.OnChangeCallback;

//新协议转接广播
class ReplaceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {

        if (intent.getAction().equals("com.sylg.elevatorguard.replace.moblie")) {
            Intent inte = new Intent();
            inte.setAction("com.talnoria.yaoshibaosdk.replace_result");
            inte.putExtra("code", 11);
            context.sendBroadcast(inte);


            new GetData().changeDevice(context, intent.getStringExtra("code"), new OnChangeCallback() {
                @Override
                public void onChangeCallback(Code t) {

                    //转接将结果发广播回去
                    Intent intent1 = new Intent();
                    intent1.setAction("com.talnoria.yaoshibaosdk.replace_result");
                    // This code extra is a String from Code.toString, while the earlier 11 and
                    // ReplaceObj's -9 are ints, so listeners must read both types.
                    intent1.putExtra("code", t.toString());
                    context.sendBroadcast(intent1);
                }
            });

        }

    }

}
