package tcp;

/**
 * The line the server sent back, without its line break; null when it closed without one.
 */
public class TcpResponse {

    public String data;
}
