/*
 * Checks a stored owner or visitor key against the key lists in MySdk's keyDataBean and, if the
 * checks pass, sends an elevator ride or setting command by sound wave (ElevatorPlayTool) or by
 * BLE (BluetoothLeTool through BleService). Each public method looks the key up by id and runs its
 * checks in a fixed order. The first check that fails sends its single code to the
 * OnShootCallback. Rides are logged through recordTake before the command bean goes to sendWave or
 * sendBle. Visitor rides also register a second send-data callback on the player or BLE service.
 * That callback lowers the remaining uses and saves the visitor list.
 */
package com.talnoria.yaoshibaosdk.util;

import android.content.Context;

import com.talnoria.yaoshibaosdk.bean.Lift;
import com.talnoria.yaoshibaosdk.bean.Owner_key;
import com.talnoria.yaoshibaosdk.bean.Visitor_key;
import com.talnoria.yaoshibaosdk.interfaces.Code;
import com.talnoria.yaoshibaosdk.interfaces.OnShootCallback;
import com.talnoria.yaoshibaosdk.interfaces.Shoot;

import java.util.Iterator;
import java.util.List;

class ShootObject implements Shoot {
    public static final int DEFAULT_TYPE = 1;
    /**
     * Shared helper for the ride log written by recordTake and for saving the visitor list in the
     * visitor send-data callbacks.
     */
    private CommonUtil commonUtil = new CommonUtil();
    /**
     * Holds the visitor key found by the last visitor call. Each visitor call resets it before the
     * lookup; the send-data callback works on the key it captured and then clears this field.
     */
    MyVisitor_key currentVisitor = null;

    /**
     * 用于下发指令  使用声波的接口
     */
    @Override
    public void shootUseWave(final Object key, final OnShootCallback onShootCallback) {
        // Owner ride: find the stored key whose keyId equals the passed id, then require an end
        // time still in the future.
        if (key instanceof Owner_key) {
            final Owner_key owner_key = (Owner_key) key;
            MyOwner_key key1 = null;
            int id = owner_key.id;
            // The scan stops at the first match, so if two stored keys share a keyId the first in
            // list order wins; an empty list leaves key1 null and gives ID_ERROR.
            List<MyOwner_key> ownerkeys = MySdk.getMySdk().keyDataBean.ownerKeys;
            for (MyOwner_key my_ownerKey : ownerkeys) {
                if (my_ownerKey.keyId == id) {
                    key1 = my_ownerKey;
                    break;
                }
            }
            if (key1 != null) {
                // endTime is in seconds, so the current time is divided down from milliseconds;
                // the key counts only while endTime is strictly greater, e.g. endTime 1000 with
                // now at 1000 s gives TIME_OUT.
                if (key1.endTime > System.currentTimeMillis() / 1000) {
                    // Owner keys of type 100 send grant byte 0x40 and every other owner key sends
                    // 0x00; visitor wave rides always send 0x00.
                    byte grantType = (byte) (key1.type == 100 ? 0x40 : 0x00);
                    // The ride is logged before sending, so the entry exists whatever result
                    // playback reports later.
                    recordTake(String.valueOf(id));
                    sendWave(new WaveTakeElevatorData(grantType, key1), onShootCallback);//发送消息
                } else {
                    onShootCallback.onShootCallback(TIME_OUT);
                }
            } else {
                onShootCallback.onShootCallback(ID_ERROR);
            }
        } else if (key instanceof Visitor_key) {
            final Visitor_key visitor_key = (Visitor_key) key;
            int id = visitor_key.id;
            final List<MyVisitor_key> visitorKeys = MySdk.getMySdk().keyDataBean.visitorKeys;
            // Cleared first so that a failed lookup cannot leave the key from an earlier call in
            // the field.
            currentVisitor = null;
            for (MyVisitor_key my_visitorKey : visitorKeys) {
                if (my_visitorKey.recordId == id) {
                    currentVisitor = my_visitorKey;
                    break;
                }
            }
            if (currentVisitor != null) {
                // The remaining count is taken at send time, and the callback writes that snapshot
                // minus one instead of reading the field again, e.g. 3 at send time becomes 2.
                final int remainTimes = currentVisitor.remainTimes;
                final MyVisitor_key visitor = currentVisitor;
                // Visitor checks run in order: enable must be 1, remainTimes must be above 0, then
                // the end time must lie in the future; the first that fails decides the code.
                if (currentVisitor.enable == 1) {
                    if (currentVisitor.remainTimes > 0) {
                        if (currentVisitor.endTime > System.currentTimeMillis() / 1000) {
                            byte grantType = (byte) 0x00;
                            recordTake(String.valueOf(id));
                            // The first callback gets the result codes; the second is registered
                            // on the player and is where the use is counted, so the count drops
                            // only when the player fires it, not when the checks pass.
                            sendWaveWithCallback(new WaveTakeElevatorData(grantType, currentVisitor), onShootCallback, new OnShootCallback() {
                                @Override
                                public void onShootCallback(Code code) {
                                    visitor.remainTimes = remainTimes - 1;
                                    // Saves the whole visitor list read at call time, not just
                                    // this key, under a directory built from the current phone
                                    // number.
                                    commonUtil.pruneAndSaveVisitorKeys(visitorKeys, Definition.STORAGE_DIR_PATH + MySdk.getMySdk().getPhoneNumber() + "/");
                                    currentVisitor = null;
                                }
                            });//发送消息
                        } else {
                            onShootCallback.onShootCallback(TIME_OUT);
                        }
                    } else {
                        onShootCallback.onShootCallback(VISITOR_NO_REMAIN_TIMES);
                    }
                } else {
                    onShootCallback.onShootCallback(VISITOR_NO_PERMISSION);
                }
            } else {
                onShootCallback.onShootCallback(ID_ERROR);
            }
        } else {
            onShootCallback.onShootCallback(TYPE_ERROR);
        }
    }
    /**
     * 用于发送坐梯指令
     */
    @Override
    public void shootUseBle(final Object key, final OnShootCallback onShootCallback) {
        //判断是业主还是访客
        if (key instanceof Owner_key) {//如果是 业主key
            // Same owner checks as the wave path, but no grant byte is computed;
            // BluetoothTakeElevatorData is built from the key alone.
            final Owner_key owner_key = (Owner_key) key;
            MyOwner_key key1 = null;
            int id = owner_key.id;
            List<MyOwner_key> ownerkeys = MySdk.getMySdk().keyDataBean.ownerKeys;
            for (MyOwner_key my_ownerKey : ownerkeys) {
                if (my_ownerKey.keyId == id) {//校验keyID是否合法
                    key1 = my_ownerKey;
                    break;
                }
            }
            if (key1 != null) {
                if (key1.endTime > System.currentTimeMillis() / 1000) {
                    recordTake(String.valueOf(id));//记录下来
                    sendBle(new BluetoothTakeElevatorData(key1), onShootCallback);//发送消息
                } else {
                    onShootCallback.onShootCallback(TIME_OUT);
                }
            } else {
                onShootCallback.onShootCallback(ID_ERROR);
            }
        } else if (key instanceof Visitor_key) {
            final Visitor_key visitor_key = (Visitor_key) key;
            int id = visitor_key.id;
            final List<MyVisitor_key> visitorKeys = MySdk.getMySdk().keyDataBean.visitorKeys;
            currentVisitor = null;
            for (MyVisitor_key my_visitorKey : visitorKeys) {
                if (my_visitorKey.recordId == id) {
                    currentVisitor = my_visitorKey;
                    break;
                }
            }
            if (currentVisitor != null) {
                final int remainTimes = currentVisitor.remainTimes;
                final MyVisitor_key visitor = currentVisitor;
                // Checks enable == 1, then remainTimes > 0; the first failure decides the code
                // sent to the caller.
                if (currentVisitor.enable == 1) {
                    if (currentVisitor.remainTimes > 0) {
                        recordTake(String.valueOf(id));
                        // As on the wave path, the use is counted in the service's send-data
                        // callback, which is registered before scanning starts.
                        sendBleWithCallback(new BluetoothTakeElevatorData(currentVisitor), onShootCallback, new OnShootCallback() {
                            @Override
                            public void onShootCallback(Code code) {
                                visitor.remainTimes = remainTimes - 1;
                                commonUtil.pruneAndSaveVisitorKeys(visitorKeys, Definition.STORAGE_DIR_PATH + MySdk.getMySdk().getPhoneNumber() + "/");
                                currentVisitor = null;
                            }
                        });//发送消息
                    } else {
                        onShootCallback.onShootCallback(VISITOR_NO_REMAIN_TIMES);
                    }
                } else {
                    onShootCallback.onShootCallback(VISITOR_NO_PERMISSION);
                }
            } else {
                onShootCallback.onShootCallback(ID_ERROR);
            }
        } else {
            onShootCallback.onShootCallback(TYPE_ERROR);
        }
    }
    /**
     * 用于 发送指令
     */
    private void sendBle(BleBean data, OnShootCallback onShootCallback) {
        Context context = YaoShiBaoSDK.getContext();
        BleService bleService = YaoShiBaoSDK.getBleService();
        // Any one of these conditions gives BLE_ERROR without scanning; the null checks come first
        // so isEnabled is never called on a missing service or adapter, and the scan is also
        // skipped when the bluetooth-first setting is off.
        if (bleService == null || bleService.bluetoothAdapter == null || !bleService.bluetoothAdapter.isEnabled() || !context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le") || Definition.SDK_VERSION < 18 || !MySdk.getMySdk().isBluetoothFirst()) {
            onShootCallback.onShootCallback(BLE_ERROR);
        } else {
            // From here on, results reach the caller only through onShootCallback as passed to the
            // scanning tool.
            BluetoothLeTool.startScan(bleService, data, onShootCallback);
        }
    }

    private void sendBleWithCallback(BleBean data, OnShootCallback onShootCallback1, OnShootCallback onShootCallback2) {
        // Registered before sendBle so that the callback is already in place when scanning starts.
        YaoShiBaoSDK.getBleService().setSendDataCallback(onShootCallback2);
        sendBle(data, onShootCallback1);
    }

    private void sendWave(WaveBean data, OnShootCallback onShootCallback) {
        ElevatorPlayTool.sendWave(YaoShiBaoSDK.getElevatorPlayer(), data, onShootCallback);//申请播放
    }

    private void sendWaveWithCallback(WaveBean data, OnShootCallback onShootCallback1, OnShootCallback onShootCallback2) {
        // Registered before playback is requested, for the same reason as in sendBleWithCallback.
        YaoShiBaoSDK.getElevatorPlayer().setSendDataCallback(onShootCallback2);
        sendWave(data, onShootCallback1);
    }

    private void recordTake(String keyId) {
        // Each entry has the form id,seconds followed by '|', e.g. key 12 at 1000 s gives
        // "12,1000|".
        long time = System.currentTimeMillis() / 1000;
        commonUtil.saveTakeLog(keyId + "," + time + "|");
    }

    /**
     * Setting commands need an owner key of type 100 with setup == 1 that has not expired; checks
     * run id, type, setup, end time, then lift, and each failure reports its own code.
     */
    @Override
    public void shootForSettingAddUseWave(Owner_key key, Lift lift, final OnShootCallback onShootCallback) {
        MyOwner_key key1 = null;
        int id = key.id;
        List<MyOwner_key> ownerkeys = MySdk.getMySdk().keyDataBean.ownerKeys;
        for (MyOwner_key my_ownerKey : ownerkeys) {
            if (my_ownerKey.keyId == id) {
                key1 = my_ownerKey;
                break;
            }
        }
        if (key1 != null) {
            if (key1.type == 100) {
                if (key1.setup == 1) {
                    if (key1.endTime > System.currentTimeMillis() / 1000) {
                        MyLift myLift = null;
                        // The lift is matched by comparing the stored liftId to lift.id with
                        // equals; no match gives TYPE100_LIFT_ID_ERROR.
                        for (MyLift lift1 : key1.lifts) {
                            if (lift1.liftId.equals(lift.id)) {
                                myLift = lift1;
                                break;
                            }
                        }
                        if (myLift != null) {
                            // Uses the MyLift constructor, which also fills the owner and lift
                            // section bytes.
                            sendWave(new WaveSettingData((byte) 0x00, key1, myLift), onShootCallback);//发送消息
                        } else {
                            onShootCallback.onShootCallback(TYPE100_LIFT_ID_ERROR);
                        }
                    } else {
                        onShootCallback.onShootCallback(TIME_OUT);
                    }
                } else {
                    onShootCallback.onShootCallback(TYPE100_NO_SETUP);
                }
            } else {
                onShootCallback.onShootCallback(TYPE100_ERROR);
            }
        } else {
            onShootCallback.onShootCallback(ID_ERROR);
        }
    }

    @Override
    public void shootForSettingMicGainUseWave(Owner_key key, final byte MicGain, final OnShootCallback onShootCallback) {
        MyOwner_key key1 = null;
        int id = key.id;
        List<MyOwner_key> ownerkeys = MySdk.getMySdk().keyDataBean.ownerKeys;
        for (MyOwner_key my_ownerKey : ownerkeys) {
            if (my_ownerKey.keyId == id) {
                key1 = my_ownerKey;
                break;
            }
        }
        if (key1 != null) {
            if (key1.type == 100) {
                if (key1.setup == 1) {
                    if (key1.endTime > System.currentTimeMillis() / 1000) {
                        // The byte is boxed to Byte, so Java picks the Object-license constructor:
                        // the gain travels in license and both section bytes stay 0.
                        sendWave(new WaveSettingData((byte) 0x04, key1, MicGain), onShootCallback);//发送消息
                    } else {
                        onShootCallback.onShootCallback(TIME_OUT);
                    }
                } else {
                    onShootCallback.onShootCallback(TYPE100_NO_SETUP);
                }
            } else {
                onShootCallback.onShootCallback(TYPE100_ERROR);
            }
        } else {
            onShootCallback.onShootCallback(ID_ERROR);
        }
    }

    @Override
    public void shootForSettingOtherUseWave(Owner_key key, final byte other, final OnShootCallback onShootCallback) {
        MyOwner_key key1 = null;
        int id = key.id;
        List<MyOwner_key> ownerkeys = MySdk.getMySdk().keyDataBean.ownerKeys;
        for (MyOwner_key my_ownerKey : ownerkeys) {
            if (my_ownerKey.keyId == id) {
                key1 = my_ownerKey;
                break;
            }
        }
        if (key1 != null) {
            if (key1.type == 100) {
                if (key1.setup == 1) {
                    if (key1.endTime > System.currentTimeMillis() / 1000) {
                        // A null literal selects the more specific MyLift constructor, so license
                        // is null, liftSection is 0 and ownerSection comes from the key.
                        sendWave(new WaveSettingData(other, key1, null), onShootCallback);//发送消息
                    } else {
                        onShootCallback.onShootCallback(TIME_OUT);
                    }
                } else {
                    onShootCallback.onShootCallback(TYPE100_NO_SETUP);
                }
            } else {
                onShootCallback.onShootCallback(TYPE100_ERROR);
            }
        } else {
            onShootCallback.onShootCallback(ID_ERROR);
        }
    }

    @Override
    public void shootForSettingAddUseBle(Owner_key key, Lift lift, OnShootCallback onShootCallback) {
        MyOwner_key key1 = null;
        int id = key.id;
        List<MyOwner_key> ownerkeys = MySdk.getMySdk().keyDataBean.ownerKeys;
        for (MyOwner_key my_ownerKey : ownerkeys) {
            if (my_ownerKey.keyId == id) {
                key1 = my_ownerKey;
                break;
            }
        }
        if (key1 != null) {
            if (key1.type == 100) {
                if (key1.setup == 1) {
                    if (key1.endTime > System.currentTimeMillis() / 1000) {
                        MyLift myLift = null;
                        for (MyLift lift1 : key1.lifts) {
                            if (lift1.liftId.equals(lift.id)) {
                                myLift = lift1;
                                break;
                            }
                        }
                        if (myLift != null) {
                            sendBle(new BluetoothSettingData(key1, myLift), onShootCallback);
                        } else {
                            onShootCallback.onShootCallback(TYPE100_LIFT_ID_ERROR);
                        }
                    } else {
                        onShootCallback.onShootCallback(TIME_OUT);
                    }
                } else {
                    onShootCallback.onShootCallback(TYPE100_NO_SETUP);
                }
            } else {
                onShootCallback.onShootCallback(TYPE100_ERROR);
            }
        } else {
            onShootCallback.onShootCallback(ID_ERROR);
        }
    }

    @Override
    public void shootForSettingMicGainUseBle(Owner_key key, byte MicGain, OnShootCallback onShootCallback) {
        MyOwner_key key1 = null;
        int id = key.id;
        List<MyOwner_key> ownerkeys = MySdk.getMySdk().keyDataBean.ownerKeys;
        for (MyOwner_key my_ownerKey : ownerkeys) {
            if (my_ownerKey.keyId == id) {
                key1 = my_ownerKey;
                break;
            }
        }
        if (key1 != null) {
            if (key1.type == 100) {
                if (key1.setup == 1) {
                    if (key1.endTime > System.currentTimeMillis() / 1000) {
                        // Masking with 0xff and casting back to byte keeps the same value, e.g. -1
                        // stays -1.
                        sendBle(new BluetoothSettingData((byte) 0x04, key1, (byte) (MicGain & 0xff)), onShootCallback);
                    } else {
                        onShootCallback.onShootCallback(TIME_OUT);
                    }
                } else {
                    onShootCallback.onShootCallback(TYPE100_NO_SETUP);
                }
            } else {
                onShootCallback.onShootCallback(TYPE100_ERROR);
            }
        } else {
            onShootCallback.onShootCallback(ID_ERROR);
        }
    }

    @Override
    public void shootForSettingOtherUseBle(Owner_key key, byte other, OnShootCallback onShootCallback) {
        MyOwner_key key1 = null;
        int id = key.id;
        List<MyOwner_key> ownerkeys = MySdk.getMySdk().keyDataBean.ownerKeys;
        for (MyOwner_key my_ownerKey : ownerkeys) {
            if (my_ownerKey.keyId == id) {
                key1 = my_ownerKey;
                break;
            }
        }
        if (key1 != null) {
            if (key1.type == 100) {
                if (key1.setup == 1) {
                    if (key1.endTime > System.currentTimeMillis() / 1000) {
                        // The caller's byte is sent as the command type, with no lift.
                        sendBle(new BluetoothSettingData(other, key1, null), onShootCallback);
                    } else {
                        onShootCallback.onShootCallback(TIME_OUT);
                    }
                } else {
                    onShootCallback.onShootCallback(TYPE100_NO_SETUP);
                }
            } else {
                onShootCallback.onShootCallback(TYPE100_ERROR);
            }
        } else {
            onShootCallback.onShootCallback(ID_ERROR);
        }
    }
}
