package com.talnoria.yaoshibaosdk.interfaces;

/**
 * 上传乘梯记录
 */
interface ISendTakeLiftLogs {

     /**上传乘梯记录 */
     void sendTakeLiftLogs();
}
