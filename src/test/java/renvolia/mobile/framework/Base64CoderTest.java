package renvolia.mobile.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Base64CoderTest {
    @Test
    public void encodesAndDecodesImageBytes() {
        byte[] data = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xff};
        String text = new String(Base64Coder.encode(data));
        assertEquals("iVBORwABAv8=", text);
        assertArrayEquals(data, Base64Coder.decode(text.toCharArray()));
    }
}
