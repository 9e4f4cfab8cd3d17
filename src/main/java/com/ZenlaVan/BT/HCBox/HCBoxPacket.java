package com.ZenlaVan.BT.HCBox;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/*
 * packet_header   (1B)
 * packet_length   (2B)
 * packet_command  (1B)
 * packet_data  (NB)
 * packet_crc   (1B)
 */


public class HCBoxPacket {

    public byte [] buffer = null;

    public byte packet_header   = (byte)0xB0;  //必須為 B0
    public int packet_length   = 0;            //(short)0000, 封包長度;
    public byte packet_command  = 0x00;

    public byte [] packet_data  = null;        //Data 可以為Null

    public byte packet_crc = 0x00;

    public HCBoxPacket() {
        //Empty Constructor

    }//Constructor

    //構造一需要附加 CRC 的 Packet，不帶 Data
    public HCBoxPacket( final byte _command ) {
        buffer = compose( _command, null );

    }

    //構造一需要附加 CRC 的 Packet
    public HCBoxPacket( final byte _command, final byte [] _data ) {
        buffer = compose( _command, _data );

    }//Constructor

    public HCBoxPacket( final byte[] in_buffer ) {
        buffer = in_buffer;

        decompose( in_buffer );

    }/////HCBoxPacket()

    public void reset() {
        buffer = null;

        packet_header = (byte)0xB0;
        packet_length = 0;
        packet_command = 0x00;
        packet_data = null;
        packet_crc = 0x00;

    }/////reset()

    protected  byte [] compose( final byte _command, final byte [] _data ) {
        if( (byte)0xB4 == _command ) {
            return new byte [] { (byte)0xB4 };
        }/////if()

        /////////////////////////////////////////////////
        // [Packet Length]
        // Header(1B) + Packet Length(2B) + Cmd(1B) => 4Byte;
        int data_length = 0;
        if (null != _data) {
            data_length = _data.length;
        }/////if()

        //Length = DataLen + 5(Header, Len:2, Command, CRC)
        short packet_length_short = (short) (data_length + 4 + 1);

        //创建存放 Packet 的缓存
        ByteBuffer result = ByteBuffer.allocate( packet_length_short );
        //Little Endian
        result.order( ByteOrder.LITTLE_ENDIAN);

        //Put HEADER
        packet_header = (byte)0xB0;
        result.put( packet_header );

        //Put LEN
        packet_length = packet_length_short;
        result.putShort( packet_length_short );

        //Put Command Type
        packet_command = _command;
        result.put(packet_command);

        //Put data, if exist
        packet_data = _data;
        if( null != packet_data ) {
            result.put(_data);
        }//if()

        //Put CRC
        //计算 CRC ，逐个 Byte 相加，计算 Sum ( 8bits )
        packet_crc = _command;
        if( null != packet_data ) {
            final int counter = packet_data.length;
            for (int i = 0; i < counter; i++) {
                packet_crc += packet_data[i];
            }//for()
        }//if()

        result.put(packet_crc);

        //转化为 byte 数组
        return result.array();
    }/////compose()

    protected int decompose( final byte[] in_buffer ) {
        //Packet長度是否正常 5是不帶 Data 的封包，Command, Data 則不可以為 Null
        if( 5 > in_buffer.length ) {
            reset();
            return 0;
        }//if()

        //建立 讀取 封包 Buffer
        ByteBuffer result = ByteBuffer.wrap( in_buffer );
        //轉換為 LITTLE ENDIAN
        result.order( ByteOrder.LITTLE_ENDIAN );

        packet_header = result.get();
        packet_length = result.getShort();
        //Buffer 短於封包宣告的長度(封包不完整)
        if( in_buffer.length < packet_length ) {
            reset();
            return 0;
        }//if()
        packet_command = result.get();
        packet_data = null;

        //提取 Data
        //Only have packet data without data (PacketLen = 5)
        if( 5 < packet_length ) {
            final short message_data_length = (short) (packet_length - 1 - 2 - 1 - 1);
            if (message_data_length > 0 ) {
                packet_data = new byte[message_data_length];
                result.get(packet_data, 0, message_data_length);
            }//if()
        }//if()

        packet_crc = result.get();

        return packet_command;
    }////decompose()


}//HCBoxPacket
