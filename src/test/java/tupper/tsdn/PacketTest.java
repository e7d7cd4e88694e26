/*
 * Checks that Packet splits a file name into an eight-digit id, an eight-digit version and the
 * remaining data, and that an unreadable name gives -1, -1 and a marker text.
 */
package tupper.tsdn;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PacketTest {

    @Test
    public void parsesFileName(){
        Packet packet = new Packet("0000004200000003hello");
        assertEquals(42, packet.getID());
        assertEquals(3, packet.getVersion());
        assertEquals("hello", packet.getData());

        //Unreadable name
        packet = new Packet("notes.txt");
        assertEquals(-1, packet.getID());
        assertEquals(-1, packet.getVersion());
        assertEquals("corrupted packet", packet.getData());
    }
}
