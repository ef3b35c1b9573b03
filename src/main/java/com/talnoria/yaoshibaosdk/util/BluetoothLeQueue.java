/*
 * FIFO of Runnables feeding BleService's worker thread. isEmpty and enqueue lock on
 * BleService.class, while peek, dequeue and size take no lock; BleService calls peek and dequeue
 * inside that lock.
 */
package com.talnoria.yaoshibaosdk.util;

import java.util.LinkedList;

/**
 *该类为队列
 */

class BluetoothLeQueue {
    private LinkedList<Runnable> queue = new LinkedList<>();

    public void clear() {
        this.queue.clear();
    }

    public boolean isEmpty() {
        synchronized (BleService.class) {
            return this.queue.isEmpty();
        }
    }

    public void enqueue(Runnable item) {

        synchronized (BleService.class) {
            this.queue.addLast(item);
        }
    }

    public Object dequeue() {
        if (!this.queue.isEmpty()) {
            return this.queue.removeFirst();
        } else {
            return "队列为空";
        }
    }

    public int size() {
        return this.queue.size();
    }

    /**
     * getFirst throws NoSuchElementException on an empty list.
     */
    public Runnable peek() {
        return this.queue.getFirst();
    }

}
