package net.zalsatia.imbus.application;

/**
 * A message of the timetable server, read by {@link ServerMessageXmlSerializer}.
 */
public class ServerMessage {

    private String message;

    public void setMessage(String message) {
        this.message = message;
    }
}
