import tupper.tsdn.Packet;
import tupper.tsdn.PacketManager;

public class Example {

    //Usage: java -cp target/classes example/Example.java <shared folder path> <data>
    public static void main(String[] args){

        //Join room 1 of the shared folder (several sessions may run on one machine)
        PacketManager manager = new PacketManager(args[0], true);

        //Publish this system's data
        manager.changeHeldData(args[1]);
        manager.force();

        //Read every packet in the room
        manager.obtainAll();
        // Includes this system's own packet; packets whose data is already held are left out.
        for(Packet packet : manager.packets){
            System.out.println("id " + packet.getID() + ", version " + packet.getVersion() + ", data " + packet.getData());
        }

        // Counts only files named as packets, so other files in the folder are ignored.
        System.out.println("Systems in room " + manager.getRoom() + ": " + manager.sense(manager.getRoom()));
    }
}
