/*
 * Builds 7-byte challenge and answer frames for a check in which one 16-bit value is combined with
 * another by one of six bit operations. generateAuthentication, or its test variant, picks an
 * operation index and an operand, keeps both in the static mIndex and mData, and packs them with
 * random filler. getAuthResult must come after a generate call, since it reuses whatever those two
 * statics last held. generateResult packs a random value together with its calcResult output. All
 * state is static, so every caller shares one pending challenge.
 */
package com.ZenlaVan.BT.HCBox2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;

public class THLAuth {

    /**
     * Operand of the pending challenge: a shift count of 1..15 for the two shift operations,
     * otherwise any 16-bit value.
     */
    static short mData;
    /**
     * Raw index byte of the pending challenge; calcResult reduces it modulo 6 to choose the
     * operation.
     */
    static byte mIndex;

    public static byte[] generateAuthentication() {

        SecureRandom random = new SecureRandom();
        short c = (short)(random.nextInt() & 0xFFFF);
        mIndex = (byte)(random.nextInt() & 0xFF);

        // Masking to 0..255 before the modulo keeps a negative byte from giving a negative
        // remainder: (byte)0xFF gives 255 % 6 = 3, the right shift.
        byte algorithm = (byte) ((mIndex & 0xFF) % 6 );

        //Shift algorithms use a small shift count (1..15)
        boolean isFixedValue = ALGOR_SHL==algorithm||ALGOR_SHR==algorithm;
        if( isFixedValue ) {
            // nextInt(15) yields 0..14, so the shift count is 1..15 and a 16-bit operand is never
            // shifted by zero or past its width.
            mData = (short)(random.nextInt(15) + 1);
        } else {
            mData = (short) (random.nextInt() & 0xFFFF);
        }

        // Little-endian layout: bytes 0-1 random filler, 2-3 the random c, 4 the index, 5-6 the
        // operand.
        ByteBuffer result = ByteBuffer.allocate( 7 ).order(ByteOrder.LITTLE_ENDIAN);

        short dummy = (short)( random.nextInt() & 0xFFFF);
        result.putShort( dummy );

        result.putShort( c );
        result.put( mIndex );
        result.putShort( mData );

        return result.array();

    }/////generateAuthentication()

    public static byte[] generateAuthenticationForTest() {

        SecureRandom random = new SecureRandom();
        short c = (short)(random.nextInt() & 0xFFFF);

        // Steps the index 1, 2, ..., 5, 0 across calls so the six operations come in turn, and the
        // index goes into the frame unchanged.
        ++mIndex;
        if( 5 < mIndex ) {
            mIndex = 0;
        }//if()

        byte algorithm = (byte) ((mIndex & 0xFF) % 6 );

        boolean isFixedValue = ALGOR_SHL==algorithm||ALGOR_SHR==algorithm;
        if( isFixedValue ) {
            mData = (short)(random.nextInt(15) + 1);
        } else {
            mData = (short) (random.nextInt() & 0xFFFF);
        }

        ByteBuffer result = ByteBuffer.allocate( 7 ).order(ByteOrder.LITTLE_ENDIAN);

        short dummy = (short)( random.nextInt() & 0xFFFF);
        result.putShort( dummy );

        result.putShort( c );
        result.put( mIndex );
        result.putShort(mData);

        return result.array();
    }/////generateAuthenticationForTest()

    /**
     * Before any generate call both statics are zero, which selects SHL by 0 and returns a
     * unchanged.
     */
    public static short getAuthResult( final short a ) {
        return calcResult( a, mData, mIndex);
    }//getAuthResult()

    static final int ALGOR_SHL = 0;
    static final int ALGOR_XOR = 1;
    static final int ALGOR_AND = 2;
    static final int ALGOR_SHR = 3;
    static final int ALGOR_XAND = 4;
    static final int ALGOR_OR = 5;
    static short calcResult( final short a, final short b, final byte algorithm ) {

        short result = 0;

        // Example: a = 0x0003, b = 2 with index 0 gives 0x000C; a = 0x8000, b = 3 with index 3
        // gives 0x1000.
        byte au8_algor = (byte) (( algorithm & 0xFF) % 6);
        switch( au8_algor ) {
            case ALGOR_SHL:
                result = (short) (a << b);
                break;
            case ALGOR_XOR: result = (short) (a ^ b);
                break;
            case ALGOR_AND: result = (short) (a & b);
                break;
            case ALGOR_SHR:
                // Masking with 0xFFFF first treats a as unsigned, so the vacated high bits fill
                // with zeros, not copies of the sign bit.
                result = (short) ((a & 0xFFFF) >>> b);
                break;
            case ALGOR_XAND:
                // Complement of XOR: a result bit is set where a and b hold equal bits.
                result = (short) ~(a ^ b);
                break;
            case ALGOR_OR:
                result = (short) (a | b);
                break;
            default:
                break;
        }//switch()

        return result;
    }/////calcResult()


    /**
     * The random index byte and the filler carry no meaning here; only bytes 0-3, a value and its
     * result under the given operation and operand, depend on each other.
     */
    public static byte[] generateResult( final byte algorithm, final short operator ) {
        SecureRandom random = new SecureRandom();

        short random_data = (short)(random.nextInt() & 0xFFFF);
        short result_data = calcResult( random_data, operator, algorithm );

        byte random_index = (byte)(random.nextInt() & 0xFF);

        short random_dummy = (short)(random.nextInt() & 0xFFFF);

        ByteBuffer result = ByteBuffer.allocate( 7 ).order(ByteOrder.LITTLE_ENDIAN);

        result.putShort( random_data );
        result.putShort( result_data );
        result.put( random_index );
        result.putShort(random_dummy);

        return result.array();
    }/////generateResult()
}
