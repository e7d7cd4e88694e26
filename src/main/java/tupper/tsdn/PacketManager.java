package tupper.tsdn;

import java.io.File;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Packets are stored as empty files in a room directory. The file name itself carries the id,
 * version and data, in the layout Packet(String) parses.
 */
public class PacketManager {

    //Storage
    public ArrayList<Packet> packets; //Where all packets, which have :received:, are stored.

    
    private String dirPath = "S:\\Student Work\\CS Teacher\\GameLand\\misc";
    private File f; //Directory path, used to call all packets in queue

    private int room_extension; //All rooms have equivalent identifiers to their own directory save files (also their own identifiers)

    private int[] id = new int[10]; //[0] is current system id

    private String packetData;

    /**
     * These are static, so every construction overwrites mac and sysID for all managers in the
     * JVM. getSystemID and the packet names follow the latest one.
     */
    private static byte[] mac;
    private static int sysID; //ID of system derived from the MAC address
    private String heldData; //Data pushed by this PacketManager

    /**
     * Drawn once per JVM, from 0 to 999, so separate processes on one machine usually get
     * different ids when multiple sessions are allowed.
     */
    private static int offset_id = new Random().nextInt(1000);

    //Constructors

    //Dir Path one
    public PacketManager(String filePath, boolean allowsMultipleSessions){

        System.out.println("Made by 2nd year CS Student Jordan Reyes, 2024");

        dirPath = filePath;

        //Initialize packet array (needs to be later in order to hold packets brought from place of origin)
        packets = new ArrayList<Packet>();

        //Initiate held data
        heldData = "";

        mac = new byte[6]; //Stays all zeros if no interface exposes a hardware address
        try {
            ArrayList<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            // The last up interface in enumeration order that reports a hardware address wins.
            for(NetworkInterface iface : interfaces){
                if(iface.isUp()) {
                    if (iface.getHardwareAddress() != null) {
                        mac = iface.getHardwareAddress();
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        //Generate system ID based on MAC address on system's network interface
        if(allowsMultipleSessions) {
            // MAC bytes are signed, -128 to 127, so the absolute value is at most 2,098,533. That
            // fits the 8 digits that packet names reserve for the id.
            sysID = Math.abs(mac[0] * mac[1] * mac[2] - mac[3] - mac[4] + mac[5] - offset_id);
        } else {
            // Without the offset, every manager on the same machine derives the same id and they
            // share one packet file.
            sysID = Math.abs(mac[0] * mac[1] * mac[2] - mac[3] - mac[4] + mac[5]);
        }

        id[0] = sysID;

        //Initiate room identifier value
        room_extension = 1;

        //Find and/or create room 1
        f = new File (dirPath + room_extension);
        // The room directory is dirPath with the room number appended and no separator. mkdir only
        // makes the last level, so the parent must already exist.
        f.mkdir(); //If file exists, this function does nothing

    }

    //Simplified constructor
    public PacketManager(boolean allowsMultipleSessions){

        System.out.println("Made by 2nd year CS Student Jordan Reyes, 2024");

        //Initialize packet array (needs to be later in order to hold packets brought from place of origin)
        packets = new ArrayList<Packet>();

        //Initiate held data
        heldData = "";

        mac = new byte[6]; //Stays all zeros if no interface exposes a hardware address
        try {
            // Same discovery as the path constructor; the room directory comes from the default
            // dirPath.
            ArrayList<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for(NetworkInterface iface : interfaces){
                if(iface.isUp()) {
                    if (iface.getHardwareAddress() != null) {
                        mac = iface.getHardwareAddress();
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        //Generate system ID based on MAC address on system's network interface
        if(allowsMultipleSessions) {
            sysID = Math.abs(mac[0] * mac[1] * mac[2] - mac[3] - mac[4] + mac[5] - offset_id);
        } else {
            sysID = Math.abs(mac[0] * mac[1] * mac[2] - mac[3] - mac[4] + mac[5]);
        }

        id[0] = sysID;

        //Initiate room identifier value
        room_extension = 1;

        //Find and/or create room 1
        f = new File (dirPath + room_extension);
        f.mkdir(); //If file exists, this function does nothing

    }

    public void swapTo(int new_extension){
        // This must run before f moves, or the delete would hit the new room's files. It also
        // empties the packets list.
        wipeID(sysID); //Remove all client's packet position data from hosted room file
        // For example, 0 becomes 1 and 25 becomes 20, so only rooms 1 to 20 are reachable.
        room_extension = Math.min(Math.max(new_extension, 1), 20); //Clamp input server origin directory and validate room's default existence 
        f = new File(dirPath + room_extension); //Shift this packet manager towards new dir
        // Always version 1, and push adds it back to the now-empty packets list.
        push(new Packet(sysID, 1, heldData)); //Push mock of client's current held data for avatar to new room's file
    }

    public int getRoom(){ //Get room the packet's file path is currently pointed to (Warning: not what the originating dir is)
        return room_extension;
    }

    /**
     * Counts files, not distinct ids, so a system with two packet files counts twice. Names that
     * fail to parse are skipped.
     */
    public int sense(int room){ //Returns sum of all valid packet files in room directory, aka all currently running system ids created from this or any other connected server.
        int player_sum = 0;
        File new_file = new File(dirPath + room);
        File[] allFiles = new_file.listFiles();
        if(allFiles == null){ //Room directory has not been created yet, so no systems are in it
            return player_sum;
        }
        for(File file : allFiles){ //Goes through every packet file existing in the room directory

            Packet bufferPac = null;
            try {
                bufferPac = new Packet(file.getName());//Create fake packet from properties of currently loaded file

                if(isValid(bufferPac.getID())){
                    player_sum++;
                }
            }catch (Exception e){e.printStackTrace();}
        }
        return player_sum;
    }

    //Main Methods

    public void force(){ //Push current version of system packet to file, bypassing directory origin host swapping protection. No return since nothing should happen (and if it does, it is because the file was corrupt and unreadable)
        //Create fake packet and name
        Packet packet = new Packet(sysID, 1, heldData);
        // Data becomes part of the file name, so it may only hold characters the file system
        // accepts in a name.
        String packetData = String.format("%08d", packet.getID()) + String.format("%08d", packet.getVersion()) + packet.getData();
        //Create file named after the packet, if no file with its name exists, if there is already an existing file, yield it to packet array anyway
        File newFile = new File(dirPath + room_extension + "//" + packetData);

        // Expects the room directory to exist. listFiles returns null otherwise, and the loop
        // throws before the create fallback below runs.
        File[] allFiles = f.listFiles();
        for (File file : allFiles){
            Packet bufferPac = null;
            //Read each file packet in directory, looking for this system's own packet
            try {
                //Will only look for a fake packet made from this system (if it exists or null otherwise, aka even if newFile exists, it will only add ONE such newFile)
                bufferPac = new Packet(file.getName());
                if(isValid(bufferPac.getID())) {
                    if (bufferPac.getID() == sysID) {
                        // Only the first file carrying sysID is renamed, and the renameTo result
                        // is not checked.
                        file.renameTo(newFile); //The file just updates its position, instead of relying on destruction and creation, which could cease this system from joining and creating a room, if the prior is deleted before the creation may occur
                        packets.add(packet); //To minimize pulls from file system, you could just add the packet we know we are going to place in order to quicken the pull time for loop
                        return;
                    }
                }
            }catch (Exception e){e.printStackTrace();}
        }

        try {
            // createNewFile throws when the room directory is missing; the catch makes the
            // directory and retries once.
            newFile.createNewFile(); //Will only create if file doesn't already exist
        } catch (Exception e){
            File newDir = new File(dirPath + room_extension);
            if(newDir.mkdir()){
                try {
                    newFile.createNewFile();
                } catch (Exception ex){e.printStackTrace();}
            } else {e.printStackTrace();}
        }
        packets.add(packet); //Add user's created packet to server registry, since it was created and successfully placed in file
    }

    public void obtainAll(){ //Get all new packet file submissions from current directory and add to own packets list.
        File[] allFiles = f.listFiles();
        // Expects the room directory to exist, as in force.
        for (File file : allFiles){
            Packet bufferPac = null;
            //Read each file packet in directory and add to packet array
            try {
                bufferPac = new Packet(file.getName());
                if(isValid(bufferPac.getID())) {
                    //Skips packets whose data is already held
                    if (!concurrentData(bufferPac.getData())) {
                        packets.add(bufferPac); //Add obtained packet to the available packets array of this packet manager
                    }
                }
            }catch (Exception e){e.printStackTrace();}
        }
    }

    public boolean clear(){ //Returns if clear() was executed successfully. Erases data in Packet ArrayList (doesn't delete anything from directory)
        try {
            packets.clear();
            return true;
        } catch (Exception e){
            return false;
        }
    }

    public boolean wipe(){ //Deletes all valid packet files from current directory, then does clear.
        File[] allFiles = f.listFiles();
        // Removes every parsable packet file, other systems' included. A failed delete is printed
        // and the loop continues.
        for (File file : allFiles){
            Packet bufferPac = null;
            try {
                bufferPac = new Packet(file.getName());
                if(isValid(bufferPac.getID())) {
                    if(!file.delete()){
                        throw new Exception(); //Report unsuccessful file deletion
                    }
                }
            }catch (Exception e){e.printStackTrace();}
        }
        // Returns clear's result, so failed deletes do not change it.
        return clear();
    }

    /**
     * Also empties the whole packets list, not just the entries for id.
     */
    public boolean wipeID(int id){  //Deletes all valid packet files from current directory with matching system id, then does clear.
        int packetsDeleted = 0;
        File[] allFiles = f.listFiles();
        for (File file : allFiles){
            Packet bufferPac = null;
            try {
                bufferPac = new Packet(file.getName());
                if(isValid(bufferPac.getID())) {
                    if (bufferPac.getID() == id) {
                        if(!file.delete()){
                            throw new Exception(); //Report unsuccessful file deletion
                        }
                        packetsDeleted++;
                    }
                }
            }catch (Exception e){e.printStackTrace();}
        }
        return clear();
    }

    public void changeHeldData(String data){ //Changes the data that the system will push to the directory on next push call
        // A null argument leaves the previous held data in place.
        if(data!=null) {
            heldData = data;
        }
    }

    /**
     * For example, stored versions 1 and 3 for an id give 4, and no match gives 0.
     */
    public int getHighestVersion(int id){ //Returns one above the highest version number found associated with the search id (using packets ArrayList property)
        int highestVersion = 0;
        for(int i=0; i<packets.size(); i++){
            if (packets.get(i).getID() == id){
                if (packets.get(i).getVersion()>=highestVersion){
                    highestVersion = packets.get(i).getVersion() + 1;
                }
            }
        }
        return highestVersion;
    }

    public int getSystemID(){ //Returns system ID associated with this packet manager, not directory ID (none exists)
        return sysID;
    }

    //Private methods

    private void push(Packet packet){           //Push server registered packet to server path directory
        //Turn packet into file
        String packetData = String.format("%08d", packet.getID()) + String.format("%08d", packet.getVersion()) + packet.getData();
        // Same name layout as force, so force later finds and renames this file by its id.
        File newFile = new File(dirPath + room_extension + "//" + packetData);
        try {
            // Same fallback as force: make the room directory if it is missing, then retry.
            newFile.createNewFile(); //Will only create if file doesn't already exist
        } catch (Exception e){
            File newDir = new File(dirPath + room_extension);
            if(newDir.mkdir()){
                try {
                    newFile.createNewFile();
                } catch (Exception ex){e.printStackTrace();}
            } else {e.printStackTrace();}
        }
        packets.add(packet);
    }

    private boolean checkExistence(int id){ // Returns true if no packet with the given id exists in Packet arrayList
        for(Packet pac : packets){
            if(pac.getID()==id){
                return false;
            }
        }
        return true;
    }

    private boolean checkSpecExistence(int id, int version){ // Checks if packet with same id and version already exists in Packet arrayList
        for(Packet pac : packets){
            if(pac.getID()==id && pac.getVersion()==version){
                return true;
            }
        }
        return false;
    }

    /**
     * Same test as checkSpecExistence, with the comparisons in the other order.
     */
    private boolean checkVersion(int id, int ver){ // Checks if packet with same id and version already exists in Packet arrayList
        for(Packet pac : packets){
            if(pac.getVersion()==ver && pac.getID()==id){
                return true;
            }
        }
        return false;
    }

    /**
     * Only -1 is rejected. A name starting "-0000002" parses to id -2 and counts as valid.
     */
    private boolean isValid(int id){//Checks if packet holds a valid id
        return id!=-1;
    }

    private void obtainNew(){ //Get all new packet file submissions from current directory and add to own packets list.
        File[] allFiles = f.listFiles();
        for (File file : allFiles){
            Packet bufferPac = null;
            //Read each file packet in directory and add to packet array
            try {
                bufferPac = new Packet(file.getName());
                if(isValid(bufferPac.getID())) {
                    //Skips packets with same version and id already on hand
                    if (!checkSpecExistence(bufferPac.getID(), bufferPac.getVersion())) {
                        packets.add(bufferPac); //Add obtained packet to the available packets array of this packet manager
                    }
                }
            }catch (Exception e){e.printStackTrace();}
        }
    }

    //Prevents duplicate client data
    private boolean concurrentData(String data){ //Checks if the input data is already present in own packet file data.
        for (int i=0; i<packets.size(); i++){
            // Exact, case-sensitive comparison.
            if(packets.get(i).getData().equals(data)){
                return true;
            }
        }
        return false;
    }

    /**
     * Nothing is deleted when id equals exc, since a match then also hits the exclusion.
     */
    private boolean wipeID(int id, int exc){  //Deletes all valid packet files from current directory with matching system id, excluding the input exc id, then does clear.
        int packetsDeleted = 0;
        File[] allFiles = f.listFiles();
        for (File file : allFiles){
            Packet bufferPac = null;
            try {
                bufferPac = new Packet(file.getName());
                if(isValid(bufferPac.getID())) {
                    if (bufferPac.getID() == id && bufferPac.getID() != exc) {
                        if(!file.delete()){
                            throw new Exception(); //Report unsuccessful file deletion
                        }
                        packetsDeleted++;
                    }
                }
            }catch (Exception e){e.printStackTrace();}
        }
        return clear();
    }
}
