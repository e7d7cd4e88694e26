/*
 * Tests PacketManager in a temporary folder where each room is a directory named by the base path
 * plus the room number. Each packet is a file named by an eight-digit zero-padded id, an
 * eight-digit version and then the data. Before every test a fresh manager joins room 1. Tests act
 * as other machines by creating files in that folder, then compare its sorted listing with the
 * manager's packet list.
 */
package tupper.tsdn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PacketManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String path; //Rooms are path + n, inside the temporary folder
    private PacketManager manager;
    private int own, other; //System ids

    @Before
    public void join(){
        path = tmp.getRoot() + "/room";
        manager = new PacketManager(path, false);
        own = manager.getSystemID();
        // Any id other than the manager's own can stand for another system, and one above it
        // always differs.
        other = own + 1;
    }

    private static String name(int id, int version, String data){
        // For example, name(42, 3, "hello") gives "0000004200000003hello".
        return String.format("%08d%08d", id, version) + data;
    }

    private String[] files(int room){ //Sorted file names in a room
        String[] names = new File(path + room).list();
        // File.list returns names in no fixed order, so sorting lets assertArrayEquals compare
        // listings.
        Arrays.sort(names);
        return names;
    }

    private void place(String name) throws Exception { //Another machine's file in room 1
        // Fails the test if a file of that name already exists.
        assertTrue(new File(path + 1, name).createNewFile());
    }

    @Test
    public void joinsRoomOne(){
        assertTrue(new File(path + 1).isDirectory());
        assertEquals(1, manager.getRoom());
        assertEquals(0, files(1).length);
    }

    @Test
    public void forcePlacesOneFileForThisSystem(){
        manager.changeHeldData("x10y20");
        manager.force();
        assertArrayEquals(new String[]{name(own, 1, "x10y20")}, files(1));

        manager.changeHeldData("x11y21");
        manager.changeHeldData(null); //Keeps the held data
        manager.force();
        // The system keeps one file, which carries the new data but still version 1, while the
        // packet list gains a second entry.
        assertArrayEquals(new String[]{name(own, 1, "x11y21")}, files(1));
        assertEquals(2, manager.packets.size());
        assertEquals("x11y21", manager.packets.get(1).getData());
    }

    @Test
    public void obtainAllPicksUpOtherPackets() throws Exception {
        manager.changeHeldData("mine");
        manager.force();
        place(name(other, 2, "theirs"));
        place(name(other + 1, 1, "mine")); //Data already held
        place("notes.txt");

        manager.obtainAll();
        // Only the manager's own packet and "theirs" count; the copy of the held data and the
        // non-packet name are left out.
        assertEquals(2, manager.packets.size());
        assertEquals(other, manager.packets.get(1).getID());
        assertEquals("theirs", manager.packets.get(1).getData());

        assertTrue(manager.clear());
        assertEquals(0, manager.packets.size());
        // Clearing forgets only the packets in memory; all four files stay in the folder.
        assertEquals(4, files(1).length);
    }

    @Test
    public void highestVersionIsOneAboveHeld() throws Exception {
        place(name(other, 3, "a"));
        place(name(other, 5, "b"));
        manager.obtainAll();
        // Versions 3 and 5 are held for that id, so the result is 5 + 1 = 6; an id with no packets
        // gives 0.
        assertEquals(6, manager.getHighestVersion(other));
        assertEquals(0, manager.getHighestVersion(other + 1));
    }

    @Test
    public void wipeDeletesPacketFiles() throws Exception {
        manager.force();
        place(name(other, 1, "theirs"));
        place("notes.txt");

        assertTrue(manager.wipeID(own));
        // Digits sort before letters, so the packet file comes first.
        assertArrayEquals(new String[]{name(other, 1, "theirs"), "notes.txt"}, files(1));

        assertTrue(manager.wipe());
        assertArrayEquals(new String[]{"notes.txt"}, files(1));
        assertEquals(0, manager.packets.size());
    }

    @Test
    public void swapToMovesOwnPacketAndClampsRoom(){
        manager.changeHeldData("p");
        manager.force();

        manager.swapTo(3);
        assertEquals(3, manager.getRoom());
        assertEquals(0, files(1).length);
        assertArrayEquals(new String[]{name(own, 1, "p")}, files(3));

        manager.swapTo(0);
        // Rooms are clamped to 1 through 20, so 0 becomes 1 and 25 becomes 20, and the file
        // follows each move.
        assertEquals(1, manager.getRoom());
        assertEquals(0, files(3).length);
        manager.swapTo(25);
        assertEquals(20, manager.getRoom());
        assertArrayEquals(new String[]{name(own, 1, "p")}, files(20));
    }

    @Test
    public void senseCountsPacketFiles() throws Exception {
        manager.force();
        place(name(other, 1, "theirs"));
        place("notes.txt");
        // Counts the two packet files but not notes.txt.
        assertEquals(2, manager.sense(1));
        assertEquals(0, manager.sense(2)); //Room 2 has no folder yet
    }

    @Test
    public void simplifiedConstructorHoldsEmptyData(){
        //Makes its folder under the working directory, target/ in the build
        PacketManager simple = new PacketManager(false);
        simple.wipe(); //Forget packets from earlier runs
        simple.force();
        simple.obtainAll();
        assertEquals(1, simple.packets.size());
        assertEquals("", simple.packets.get(0).getData());
    }
}
