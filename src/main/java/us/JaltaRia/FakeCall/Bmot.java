/*
 * Holds the settings of one call as a Serializable object, which Activity3 reads back from a
 * private file with ObjectInputStream and uses for name, number, photo, sound, vibration, logging
 * and screen-off.
 */
package us.JaltaRia.FakeCall;

import java.io.Serializable;

public class Bmot implements Serializable {

	/**
	 * A fixed serialVersionUID lets saved files deserialize across builds as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * An empty photoURI makes Activity3 show its built-in caller photo.
	 */
	private String name, phone, photoURI;
    private boolean sound, vibration, callLog;
    private long time;
    private boolean light;

    /**
     * When light is true, Activity3 turns the screen off by proximity once the call is answered.
     */
    public Bmot(String name, String phone, String photoURI,
                boolean sound, boolean vibration, boolean callLog, long time, boolean light) {
        this.name = name;
        this.phone = phone;
        this.photoURI = photoURI;
        this.sound = sound;
        this.vibration = vibration;
        this.callLog = callLog;
        this.time = time;
        this.light = light;
    }

    public String getName(){
        return name;
    }

    public String getPhone(){
        return phone;
    }

    public String getPhotoURI(){
        return photoURI;
    }

    public boolean isSound(){
        return sound;
    }

    public boolean isVibration(){
        return  vibration;
    }

    public boolean isCallLog(){
        return callLog;
    }

    public long getTime(){
        return time;
    }

    public boolean getLight(){
        return light;
    }
}
