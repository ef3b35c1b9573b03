/*
 * Frames outgoing command bytes for a BLE link and supplies byte helpers around it. buildFrames
 * splits a payload into 20-byte frames, stamps each from the two static counters, and closes it
 * with a 7-bit value from checksum. xorBytes reuses checksum to derive its mask, and bytesToHex
 * renders bytes for the write callbacks' logs. The counters are static, so every buildFrames call
 * in the process advances the same sequence and session state.
 */
package app.ble;

public class PacketCodec {
    //帧序
    public static int sequenceNumber;
    //包序
    public static int sessionNumber;

    /**
     * Mutates data in place by XORing each byte with the low 8 bits of seed ^ checksum(key), then
     * decodes it with the platform default charset; e.g. seed 0x100 and a key checksum of 5 give
     * mask 0x105, so each byte is XORed with 0x05.
     */
    public static String xorBytes(byte[] data, String key, int seed) {
        byte[] keyBytes = key.getBytes();
        int mask = seed ^ PacketCodec.checksum(keyBytes);
        int index;
        for (index = 0; index < data.length; ++index) {
            data[index] = ((byte) (data[index] ^ mask));
        }

        return new String(data);
    }

    /**
     * 组装发送的包
     * @param packet_data 发送的指令
     */
    public static byte[] buildFrames(byte[] packet_data) {
        int index;
        int data_length = packet_data.length;
        // An empty payload yields null rather than an empty array, so callers must check for null
        // before writing.
        if (data_length <= 0) {
            return null;
        }

        // Ceiling of data_length / 15, since each frame carries at most 15 payload bytes; e.g. 32
        // bytes give 2 + 1 = 3 frames and a 60-byte buffer.
        int total_size = data_length / 15 + (data_length % 15 > 0 ? 1 : 0);
        // Each frame is byte 0 header (a different value for single, first, middle and last), byte
        // 1 sequence, byte 2 session, byte 3 the constant 15, bytes 4 to 18 payload and byte 19
        // checksum; unused payload bytes stay zero.
        byte[] packet = new byte[total_size * 20];
        if (total_size == 1) {
            packet[0] = -120;
            int sequence = PacketCodec.sequenceNumber;
            // Counters cycle through 0..255: a stored 255 is sent and becomes 256, and the next
            // call sees 256, sends 0 and stores 1.
            if (sequence > 255) {
                sequence = 0;
                PacketCodec.sequenceNumber = 1;
            } else {
                PacketCodec.sequenceNumber = sequence + 1;
            }
            packet[1] = (byte) sequence;
            int session = PacketCodec.sessionNumber;
            if (session > 255) {
                session = 0;
                PacketCodec.sessionNumber = 1;
            } else {
                PacketCodec.sessionNumber = session + 1;
            }

            packet[2] = (byte) session;
            // Byte 3 is 15 even when fewer payload bytes follow, while the checksum below covers
            // only the real payload.
            packet[3] = 15;
            int packet_index;
            for (packet_index = 0; packet_index < data_length; ++packet_index) {
                packet[packet_index + 4] = packet_data[packet_index];
            }

            // The checksum covers sequence, session, the length byte and the payload, leaving out
            // the header and the zero padding.
            byte[] check_data = new byte[data_length + 3];
            check_data[0] = packet[1];
            check_data[1] = packet[2];
            check_data[2] = packet[3];
            for (packet_index = 0; packet_index < data_length; packet_index++) {
                check_data[packet_index + 3] = packet_data[packet_index];
            }

            packet[19] = (byte) PacketCodec.checksum(check_data);
            return packet;
        }

        // Frame i takes payload bytes from i * 15 onward, and only the last frame may be short.
        for (int packet_typ_index = 0; packet_typ_index < total_size; packet_typ_index++) {
            if (packet_typ_index == 0) {
                //帧头
                packet[0] = -128;
                //帧序
                int sequence = PacketCodec.sequenceNumber;
                // First and middle frames read sequenceNumber without advancing it, so all frames
                // of one call carry the same sequence, and only the last frame increments it.
                if (sequence > 255) {
                    sequence = 0;
                }
                packet[1] = (byte) sequence;
                //包序
                int session = PacketCodec.sessionNumber;
                // The session counter advances on every frame, so a 3-frame call starting at
                // session 5 stamps 5, 6 and 7.
                if (session > 255) {
                    session = 0;
                    PacketCodec.sessionNumber = 1;
                } else {
                    PacketCodec.sessionNumber = session + 1;
                }

                packet[2] = (byte) session;
                packet[3] = 15;
                for (index = 0; index < 15; ++index) {
                    packet[index + 4] = packet_data[index];
                }

                byte[] check_data = new byte[18];
                check_data[0] = packet[1];
                check_data[1] = packet[2];
                check_data[2] = packet[3];
                for (index = 0; index < 15; ++index) {
                    check_data[index + 3] = packet_data[index];
                }

                packet[19] = (byte) PacketCodec.checksum(check_data);
            } else if (packet_typ_index == total_size - 1) {
                packet[packet_typ_index * 20] = -126;
                int sequence = PacketCodec.sequenceNumber;
                if (sequence > 255) {
                    sequence = 0;
                    PacketCodec.sequenceNumber = 1;
                } else {
                    PacketCodec.sequenceNumber = sequence + 1;
                }
                packet[(packet_typ_index * 20) + 1] = (byte) sequence;
                int session = PacketCodec.sessionNumber;
                if (session > 255) {
                    session = 0;
                    PacketCodec.sessionNumber = 1;
                } else {
                    PacketCodec.sessionNumber = session + 1;
                }
                packet[(packet_typ_index * 20) + 2] = (byte) session;
                // The remainder is 1 to 15 here; e.g. 32 bytes in 3 frames leave 32 - 30 = 2 bytes
                // for the last frame.
                int data_offset = packet_typ_index * 15;
                //剩余指令长度
                int packet_send_data_length = data_length - data_offset;
                packet[(packet_typ_index * 20) + 3] = 15;
                for (index = 0; index < packet_send_data_length; ++index) {
                    packet[(packet_typ_index * 20) + index + 4] = packet_data[data_offset + index];
                }

                byte[] check_data = new byte[packet_send_data_length + 3];
                check_data[0] = packet[(packet_typ_index * 20) + 1];
                check_data[1] = packet[(packet_typ_index * 20) + 2];
                check_data[2] = packet[(packet_typ_index * 20) + 3];
                for (index = 0; index < packet_send_data_length; ++index) {
                    check_data[index + 3] = packet_data[data_offset + index];
                }

                packet[(packet_typ_index * 20) + 19] = (byte) PacketCodec.checksum(check_data);
            } else {
                // Middle frames exist only when total_size is at least 3, and they always carry a
                // full 15 bytes.
                packet[packet_typ_index * 20] = -127;
                int sequence = PacketCodec.sequenceNumber;
                if (sequence > 255) {
                    sequence = 0;
                }

                packet[(packet_typ_index * 20) + 1] = (byte) sequence;
                int session = PacketCodec.sessionNumber;
                if (session > 255) {
                    session = 0;
                    PacketCodec.sessionNumber = 1;
                } else {
                    PacketCodec.sessionNumber = session + 1;
                }

                packet[(packet_typ_index * 20) + 2] = (byte) session;
                packet[(packet_typ_index * 20) + 3] = 15;
                for (index = 0; index < 15; ++index) {
                    packet[(packet_typ_index * 20) + index + 4] = packet_data[(packet_typ_index * 15) + index];
                }

                byte[] check_data = new byte[18];
                check_data[0] = packet[(packet_typ_index * 20) + 1];
                check_data[1] = packet[(packet_typ_index * 20) + 2];
                check_data[2] = packet[(packet_typ_index * 20) + 3];
                for (index = 0; index < 15; ++index) {
                    check_data[index + 3] = packet_data[(packet_typ_index * 15) + index];
                }

                packet[(packet_typ_index * 20) + 19] = (byte) PacketCodec.checksum(check_data);
            }
        }

        return packet;
    }

    /**
     * Sums the bytes modulo 256 in a signed byte and keeps the low 7 bits, so the result is 0 to
     * 127 and an empty array gives 0; e.g. 0x7F + 0x02 = 0x81, masked to 1.
     */
    public static int checksum(byte[] data) {
        byte checksum = 0;
        int index;
        for (index = 0; index < data.length; ++index) {
            checksum = (byte) (checksum + data[index]);
        }

        return checksum & 0x7F;
    }

    /**
     * Writes each byte as two lower-case hex digits plus a space, trailing space included, e.g.
     * {0x0A, 0xFF} gives "0a ff "; null or empty input returns null.
     */
    public static String bytesToHex(byte[] bytes) {
        String hex;
        StringBuilder builder = new StringBuilder("");
        if (bytes != null && bytes.length > 0) {
            int index = 0;
            while (index < bytes.length) {
                // Masking with 255 keeps negative bytes from printing as eight hex digits.
                hex = Integer.toHexString(bytes[index] & 255);
                if (hex.length() < 2) {
                    builder.append(0);
                }

                builder.append(hex + " ");
                index++;
            }

            return builder.toString();
        }

        return null;
    }
}
