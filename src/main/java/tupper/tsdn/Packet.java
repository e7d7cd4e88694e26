/*
 * Packet holds an id, version and data string, either given directly or parsed from a string laid
 * out as an 8-character id, an 8-character version, then the data.
 */
package tupper.tsdn;

public class Packet {

    private int id, version;
    private String data;

    public Packet(String s){

        try {

            // For example, "0000004200000003hello" gives id 42, version 3 and data "hello".
            id = Integer.parseInt(s.substring(0,8));
            version = Integer.parseInt(s.substring(8,16));
            data = s.substring(16);

        } catch(Exception e){

            // Any short or non-numeric string lands here, and an id of -1 marks the packet as
            // invalid.
            id = -1;
            version = -1;
            data = "corrupted packet";
        }
    }

    public Packet(int id, int ver, String s){

        try {

            this.id = id;
            version = ver;
            data = s;

        } catch(Exception e){

            id = -1;
            version = -1;
            data = "corrupted packet";
        }
    }

    //Get methods

    public int getID(){
        return id;
    }

    public int getVersion(){
        return version;
    }

    public String getData(){
        return data;
    }
}
