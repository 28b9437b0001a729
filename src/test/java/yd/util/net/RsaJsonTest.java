/*
 * Checks the RSA helpers and the JSON helpers. One key pair, generated once, serves every RSA
 * test: data is encrypted in 256-byte blocks and restored, signatures hold only for the signed
 * bytes, and a key string that cannot be parsed throws. The JSON tests map objects and arrays into
 * POJOs and into holders with list fields, and back to text.
 */
package yd.util.net;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.List;
import java.util.Random;

import yd.util.net.json.JsonException;
import yd.util.net.json.JsonParser;
import yd.util.net.security.RSA;
import yd.util.net.security.RsaKeyPair;

/** RSA keys, encryption and signatures, and JSON parsing. */
public class RsaJsonTest {
    /**
     * Generated once when the class loads and shared by the RSA tests, because key generation is
     * slow.
     */
    static final RsaKeyPair KEYS = RSA.genKeyPair();

    @Test
    public void rsaEncryptsInBlocksAndDecrypts() {
        byte[] data = new byte[300];
        new Random(1).nextBytes(data);
        byte[] encrypted = RSA.encrypt(data, KEYS.getPublicKey());
        // 300 bytes do not fit in one block, so two 256-byte cipher blocks come out.
        assertEquals(2 * 256, encrypted.length);
        assertArrayEquals(data, RSA.decrypt(encrypted, KEYS.getPrivateKey()));
        // Four characters plus 80 copies of 商 make 247 UTF-8 bytes, so the string overloads also
        // have to cross blocks and keep multi-byte text intact.
        String text = "订单 " + new String(new char[80]).replace('\0', '商');
        assertEquals(text, RSA.decrypt(RSA.encrypt(text, KEYS.getPublicKey(), "UTF-8"), KEYS.getPrivateKey(), "UTF-8"));
    }

    @Test
    public void rsaSignaturesVerifyOnlyTheSignedMessage() {
        byte[] data = "amount=99".getBytes();
        String signature = RSA.sign(data, KEYS.getPrivateKey());
        assertTrue(RSA.verify(data, KEYS.getPublicKey(), signature));
        // Changing one byte of the message makes the old signature fail.
        data[0] = 'A';
        assertFalse(RSA.verify(data, KEYS.getPublicKey(), signature));
        String text = RSA.sign("订单", KEYS.getPrivateKey(), "UTF-8");
        assertTrue(RSA.verify("订单", KEYS.getPublicKey(), text, "UTF-8"));
        assertFalse(RSA.verify("订单2", KEYS.getPublicKey(), text, "UTF-8"));
    }

    @Test(expected = SecurityException.class)
    public void rsaBadKeyThrows() {
        // A key string that is not a valid key makes encrypt throw SecurityException.
        RSA.encrypt(new byte[1], "bm90IGEga2V5");
    }

    public static class Item {
        public String name;
        public int n;
    }

    /**
     * The holder helpers fill data from one input, and data1, data2 and so on from grouped inputs
     * in order.
     */
    public static class Holder {
        public List<Item> data;
        public List<Item> data1;
        public List<Item> data2;
    }

    @Test
    public void jsonToPojoHolderGroupAndBack() throws JsonException {
        // The unknown field is ignored when mapping to Item.
        String item = "{\"name\":\"a\",\"n\":1,\"unknown\":true}";
        assertEquals("a", JsonParser.jsonToPojo(item, Item.class).name);
        assertEquals(1, JsonParser.jsonToHolder(item, Holder.class).data.size());
        // A single object gives a one-item list, and an array gives one item per element.
        assertEquals(2, JsonParser.jsonToHolder("[" + item + "," + item + "]", Holder.class).data.size());
        Holder group = JsonParser.jsonGroupToHolder(new String[]{item, "[" + item + "," + item + "]"}, Holder.class);
        assertEquals(1, group.data1.size());
        assertEquals(2, group.data2.size());
        Item back = group.data1.get(0);
        // Fields come out compact, in declaration order, and the ignored field is gone; the pretty
        // form adds line breaks.
        assertEquals("{\"name\":\"a\",\"n\":1}", JsonParser.objToJson(back));
        assertTrue(JsonParser.objToJson(back, true).contains("\n"));
    }

    @Test(expected = JsonException.class)
    public void malformedJsonThrows() throws JsonException {
        // Input cut off after a key is rejected with JsonException.
        JsonParser.jsonToPojo("{\"name\":", Item.class);
    }
}
