/*
 * Pins down THLAuth's 16-bit arithmetic: each algorithm index applied to 0x1234, and each
 * generated challenge's stored answer checked against the index and operand carried in its packet.
 */
package com.ZenlaVan.BT.HCBox2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class THLAuthTest {

    @Test
    public void eachAlgorithmAnswers() {
        short a = 0x1234;
        assertEquals(0x2340, THLAuth.calcResult(a, (short) 4, (byte) THLAuth.ALGOR_SHL));
        assertEquals(0x12CB, THLAuth.calcResult(a, (short) 0xFF, (byte) THLAuth.ALGOR_XOR));
        assertEquals(0x0034, THLAuth.calcResult(a, (short) 0xFF, (byte) THLAuth.ALGOR_AND));
        assertEquals(0x0123, THLAuth.calcResult(a, (short) 4, (byte) THLAuth.ALGOR_SHR));
        // 0x8000 shifted right by one gives 0x4000, not 0xC000, so the shift fills with zeros
        // instead of copying the sign bit.
        assertEquals(0x4000, THLAuth.calcResult((short) 0x8000, (short) 1, (byte) THLAuth.ALGOR_SHR));
        // 0xED34 equals ~(0x1234 ^ 0x00FF) = ~0x12CB; the cast is needed because 0xED34 is above
        // the short range, so the result compares as a negative short.
        assertEquals((short) 0xED34, THLAuth.calcResult(a, (short) 0xFF, (byte) THLAuth.ALGOR_XAND));
        assertEquals(0x12FF, THLAuth.calcResult(a, (short) 0xFF, (byte) THLAuth.ALGOR_OR));
        // Index 6 is expected to give the same result as shift-left for these inputs.
        assertEquals(0x2340, THLAuth.calcResult(a, (short) 4, (byte) 6));
    }

    @Test
    public void challengeAnswerMatchesItsPacket() {
        for (int i = 0; i < 6; i++) {
            // Byte 4 of a challenge is the algorithm index and bytes 5 and 6 are the operand,
            // little-endian; getAuthResult must answer with the values of the latest challenge.
            ByteBuffer challenge = ByteBuffer.wrap(THLAuth.generateAuthenticationForTest()).order(ByteOrder.LITTLE_ENDIAN);
            byte index = challenge.get(4);
            short data = challenge.getShort(5);
            if (index == THLAuth.ALGOR_SHL || index == THLAuth.ALGOR_SHR) {
                assertTrue(data >= 1 && data <= 15);
            }
            assertEquals(THLAuth.calcResult((short) 0x5A5A, data, index), THLAuth.getAuthResult((short) 0x5A5A));
        }

        ByteBuffer result = ByteBuffer.wrap(THLAuth.generateResult((byte) THLAuth.ALGOR_XOR, (short) 0x0F0F))
                .order(ByteOrder.LITTLE_ENDIAN);
        // 0x0F0F leaves bit 15 alone, so the int produced by ^ keeps the sign of its short and
        // compares equal to the short read at offset 2.
        assertEquals(result.getShort(0) ^ 0x0F0F, result.getShort(2));
    }
}
