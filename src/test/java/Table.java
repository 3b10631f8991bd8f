/*
 * Starts the jBridge client on a daemon thread against a loopback server socket on a free port and
 * accepts its connection. It then finds the client's window among the open frames by its server
 * port. Tests can then write protocol lines, read the client's replies and inspect its Swing
 * fields. close disposes the window and closes both sockets.
 */
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

// A server socket on 127.0.0.1 with the real client connected to it
public class Table implements AutoCloseable {
  ServerSocket server;
  Socket sock;
  BufferedReader in;
  Writer out;
  jBridge jb;

  public Table() throws Exception {
    // Port 0 lets the system pick a free port; the backlog is one connection, bound to loopback
    // only.
    server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    String port = "" + server.getLocalPort();
    // The daemon flag keeps a stuck client thread from holding the JVM open.
    Thread client = new Thread(() -> jBridge.main(new String[] {"127.0.0.1", port}));
    client.setDaemon(true);
    client.start();
    sock = server.accept();
    // A readLine in a test throws SocketTimeoutException after 10 s instead of hanging.
    sock.setSoTimeout(10000);
    in = new BufferedReader(new InputStreamReader(sock.getInputStream()));
    out = new OutputStreamWriter(sock.getOutputStream());
    // If no frame matches, jb stays null.
    for (Frame f : Frame.getFrames()) {
      if (f instanceof jBridge && ((jBridge) f).serverPort == server.getLocalPort()) {
        jb = (jBridge) f;
      }
    }
  } // Constructor

  // Sends the lines as one block, as the client reads them in batches
  public void send(String... lines) throws Exception {
    out.write(String.join("\n", lines) + "\n");
    out.flush();
  } // send

  // A mouse press on the component, through the event queue
  public void click(Component c) throws Exception {
    // invokeAndWait returns only after the press has reached the listeners on the event thread, so
    // tests can check the result right away.
    SwingUtilities.invokeAndWait(() -> c.dispatchEvent(
        new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
  } // click

  public static Image image(Icon icon) {
    return ((ImageIcon) icon).getImage();
  } // image

  /**
   * Polls every 50 ms, up to 200 times (about 10 s), then fails the test.
   */
  public static void waitFor(String what, BooleanSupplier condition) throws Exception {
    for (int i = 0; i < 200; i++) {
      if (condition.getAsBoolean()) {
        return;
      }
      Thread.sleep(50);
    }
    fail("Timed out waiting for " + what);
  } // waitFor

  public void close() throws Exception {
    jb.dispose();
    sock.close();
    server.close();
  } // close

} // Table
