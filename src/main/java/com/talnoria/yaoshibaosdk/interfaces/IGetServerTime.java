package com.talnoria.yaoshibaosdk.interfaces;

/**
 * 获取服务器时间
 */
interface IGetServerTime {

    /**获取服务器时间 String形式的 */
    String getServerTime();


}
