package com.talnoria.yaoshibaosdk.util;

/**
 * 声波消息父类
 */
class WaveBean {

}
