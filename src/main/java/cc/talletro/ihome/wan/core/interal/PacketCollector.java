/*
 * Holds packets that its filter accepts in a bounded queue until a waiting caller polls them; a
 * null filter accepts every packet.
 */
package cc.talletro.ihome.wan.core.interal;

import cc.talletro.ihome.wan.core.Packet;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public class PacketCollector {
    private boolean         cancelled = false;
    private PacketFilter    filter;
    private ArrayBlockingQueue<Packet> queue;

    public PacketCollector(PacketFilter packetFilter) {
        // A capacity of 1 keeps only the newest matching packet, which fits one reply per request.
        this(packetFilter, 1);
    }

    protected PacketCollector(PacketFilter packetFilter, int size) {
        this.filter = packetFilter;
        this.queue = new ArrayBlockingQueue<Packet>(size);
    }

    public void cancel() {
        if (!cancelled) {
            cancelled = true;
        }
    }

    public PacketFilter getPacketFilter() {
        return filter;
    }

    /**
     * Returns at once, with null when nothing is queued.
     */
    public Packet pollResult() {
        return queue.poll();
    }

    public Packet pollResult(long timeout) throws InterruptedException{
        Packet returnObject=queue.poll(timeout, TimeUnit.MILLISECONDS);
        return returnObject;
    }

    /**
     * Returns true when the packet was taken, so a packet the filter rejects still reaches the
     * listeners.
     */
    public boolean processPacket(Packet packet) {

        if (packet == null) {
            return false;
        }

        // a full queue drops its oldest packet to make room
        if (filter == null || filter.accept(packet)) {
            // With capacity 1 holding packet A, offering B fails, the poll discards A, and the
            // retry stores B.
            while (!queue.offer(packet)) {
                queue.poll();
            }
            return true;
        }
        return false;
    }

}
