/*
 * Holds sensor details on a Swing tree node whose user object is the name passed in. Location and
 * IP start null, the ID starts at 0 and the active flag starts false; setActive and setInactive
 * switch the flag.
 */
package obsavia;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A sensor in the NodeMonitor tree: its ID, location, last IP address and whether it reported
 * recently.
 */
public class SensorTreeNode extends DefaultMutableTreeNode {

    private String location;
    private int sensorID;
    private byte[] sensorIP;
    private boolean active;

    public SensorTreeNode(String name) {
        super(name);
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getSensorID() {
        return sensorID;
    }

    public void setSensorID(int sensorID) {
        this.sensorID = sensorID;
    }

    public byte[] getSensorIP() {
        return sensorIP;
    }

    /**
     * Stores the array as given, without a copy, so later changes to it by the caller show through
     * getSensorIP.
     */
    public void setSensorIP(byte[] sensorIP) {
        this.sensorIP = sensorIP;
    }

    public void setActive() {
        active = true;
    }

    public void setInactive() {
        active = false;
    }

    public boolean isActive() {
        return active;
    }
}
