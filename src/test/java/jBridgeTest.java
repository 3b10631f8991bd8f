/*
 * Drives the jBridge client through a Table with scripted server lines and checks its window and
 * replies. It covers seat placement, the hand and dummy rows, the four centre card labels, the
 * console text and the cards it sends back. Images are compared by identity with the client's own
 * cardImages and cardImagesH arrays. Slot 0 of either array is what the tests expect where a card
 * has left its row or the centre is cleared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.stream.Stream;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class jBridgeTest {
  /**
   * Cards of the hand in deal(), in the expected row order: spades, hearts, diamonds, clubs, each
   * high to low (S: A K 7 gives SA SK S7).
   */
  static final String[] NAMES = {"SA", "SK", "S7", "HQ", "HJ", "H3", "H2", "DT", "D9", "D8", "C6", "C5", "C4"};
  /**
   * The same order for the hand in DUMMY, which is also the next hand in
   * tricksWaitForAClickOnTheCentre.
   */
  static final String[] DUMMY_NAMES = {"SQ", "SJ", "HA", "HK", "DA", "DK", "DQ", "DJ", "CA", "CK", "CQ", "CJ", "C2"};
  /**
   * The dummy's hand in the compact form with ranks run together.
   */
  static final String[] DUMMY = {
    "** Your hand: S:QJ", "**            H:AK", "**            D:AKQJ", "**            C:AKQJ2"};

  /**
   * Puts the welcome, the seat, a fixed hand and the declarer first, then any extra lines, so that
   * Table.send writes them as one block.
   */
  static String[] deal(String seat, String declarer, String... more) {
    String[] start = {
      "** Welcome to BridgeLab **",
      "** Player 1 is invited to participate in a game of Bridge as " + seat,
      "** " + seat + "'s hand is:", "** S: A K 7", "** H: Q J 3 2", "** D: T 9 8", "** C: 6 5 4",
      "** The declarer is " + declarer};
    return Stream.concat(Arrays.stream(start), Arrays.stream(more)).toArray(String[]::new);
  } // deal

  static ClickableCard card(Container row, int i) {
    return (ClickableCard) row.getComponent(i);
  } // card

  /**
   * True only if each component has non-empty bounds wholly within the pane; an empty row also
   * gives true.
   */
  static boolean inside(Container pane, Container row) {
    for (Component c : row.getComponents()) {
      Rectangle r = SwingUtilities.convertRectangle(row, c.getBounds(), pane);
      if (r.isEmpty() || !new Rectangle(pane.getSize()).contains(r)) {
        return false;
      }
    }
    return true;
  } // inside

  @Test
  public void startShowsTheTableAndConnects() throws Exception {
    try (Table t = new Table()) {
      Table.waitFor("the connection", () -> t.jb.centerConsole.getText().contains("*** Connected to server!"));
      // Layout happens after the connection message, so this waits until both rows fit the window.
      Table.waitFor("13 cards in the bottom and top rows", () ->
          inside(t.jb.getContentPane(), t.jb.bottomGameField) && inside(t.jb.getContentPane(), t.jb.topGameField));

      // closing the window, even while a trick waits for its click, closes the connection
      t.send("** round 1 won by North");
      Table.waitFor("the end of the trick", () -> t.jb.waitingForHuman);
      SwingUtilities.invokeAndWait(() -> t.jb.dispatchEvent(new WindowEvent(t.jb, WindowEvent.WINDOW_CLOSING)));
      // null means the client closed its end; a still-open socket would time out instead.
      assertNull(t.in.readLine());
    }
  } // startShowsTheTableAndConnects

  @Test
  public void startWithoutServerOrCardImageShowsWhatIsMissing() throws Exception {
    // Binding and closing a socket leaves a port with nothing listening, so the client's connect
    // is refused.
    ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    closed.close();
    jBridge jb = new jBridge("127.0.0.1", "" + closed.getLocalPort());
    try {
      // The constructor connects before returning, so the console is checked without waiting.
      assertTrue(jb.centerConsole.getText().contains("Error while opening socket"));
      assertFalse(jb.centerConsole.getText().contains("*** Connected to server!"));
      // An unknown card name gives a 50x70 image rather than null.
      Image blank = jb.loadCardImage("NoSuchCard", "v");
      assertEquals(50, blank.getWidth(null));
      assertEquals(70, blank.getHeight(null));
    } finally {
      jb.dispose();
    }
  } // startWithoutServerOrCardImageShowsWhatIsMissing

  @Test
  public void seatAndHandFillTheTable() throws Exception {
    try (Table t = new Table()) {
      t.send(deal("East", "East"));
      Table.waitFor("the hand", () -> "C4".equals(card(t.jb.bottomGameField, 12).name));
      // As East, the partner West is on top, the next seat in North, East, South, West order
      // (South) on the left and the one before (North) on the right.
      assertEquals("West", t.jb.top);
      assertEquals("South", t.jb.left);
      assertEquals("North", t.jb.right);
      for (int i = 0; i < 13; i++) {
        ClickableCard c = card(t.jb.bottomGameField, i);
        assertEquals(NAMES[i], c.name);
        assertSame(t.jb.cardImages[t.jb.getCardPosition(NAMES[i])], Table.image(c.getIcon()));
      }
    }
  } // seatAndHandFillTheTable

  @Test
  public void defenderSeesTheDummyAndThePlayedCards() throws Exception {
    try (Table t = new Table()) {
      // The client is South defending against West, so the dummy East appears in the right row
      // with horizontal images.
      t.send(deal("South", "West", "North played: HQ"));
      t.send(DUMMY);
      t.send("East  played: DA (dummy)");
      // Index 4 of the right row is DA in DUMMY_NAMES order.
      JLabel diamondAce = (JLabel) t.jb.rightGameField.getComponent(4);
      Table.waitFor("the dummy's card", () -> Table.image(diamondAce.getIcon()) == t.jb.cardImagesH[0]);
      assertSame(t.jb.cardImagesH[27], Table.image(t.jb.cfRight.getIcon()));
      // North's card fills the top centre label, the dummy's the right one.
      assertSame(t.jb.cardImages[25], Table.image(t.jb.cfTop.getIcon()));
      for (int i = 0; i < 13; i++) {
        JLabel l = (JLabel) t.jb.rightGameField.getComponent(i);
        int shown = DUMMY_NAMES[i].equals("DA") ? 0 : t.jb.getCardPosition(DUMMY_NAMES[i]);
        assertSame(DUMMY_NAMES[i], t.jb.cardImagesH[shown], Table.image(l.getIcon()));
      }
    }
  } // defenderSeesTheDummyAndThePlayedCards

  @Test
  public void dummysPlayedCardsLeaveItsOwnRow() throws Exception {
    try (Table t = new Table()) {
      // South under declarer North is the dummy; its own hand comes again in the compact form
      // before its S7 is played.
      t.send(deal("South", "North", "East  played: H4", "** Your hand: S:AK7", "**            H:QJ32",
          "**            D:T98", "**            C:654", "South played: S7 (dummy)"));
      ClickableCard seven = card(t.jb.bottomGameField, 2);
      Table.waitFor("the dummy's card", () -> Table.image(seven.getIcon()) == t.jb.cardImages[0]);
      assertSame(t.jb.cardImages[7], Table.image(t.jb.cfBottom.getIcon()));
      // SK beside the played seven keeps its image.
      assertSame(t.jb.cardImages[13], Table.image(card(t.jb.bottomGameField, 1).getIcon()));
    }
  } // dummysPlayedCardsLeaveItsOwnRow

  @Test
  public void ownMoveSendsOnlyAnAllowedCard() throws Exception {
    try (Table t = new Table()) {
      t.send(deal("South", "South", "** Your move: SA SK **"));
      Table.waitFor("the move", () -> t.jb.allowedCardsToPlay.length == 2);
      ClickableCard heart = card(t.jb.bottomGameField, 3);
      // HQ is not among the allowed cards, so the click changes nothing. The next line read is SA,
      // which shows that HQ was never sent.
      t.click(heart);
      assertEquals("HQ", heart.name);
      assertSame(t.jb.cardImages[25], Table.image(heart.getIcon()));
      t.click(card(t.jb.bottomGameField, 0));
      assertEquals("SA", t.in.readLine());
      assertSame(t.jb.cardImages[1], Table.image(t.jb.cfBottom.getIcon()));
      assertSame(t.jb.cardImages[0], Table.image(card(t.jb.bottomGameField, 0).getIcon()));
      // Further clicks are refused until the next move line.
      assertFalse(t.jb.allowPlayerPlay);
    }
  } // ownMoveSendsOnlyAnAllowedCard

  @Test
  public void declarerPlaysTheDummyFromTheTopRow() throws Exception {
    try (Table t = new Table()) {
      // As declarer, the client shows the dummy in the top row as clickable cards.
      t.send(deal("South", "South", "West  played: H4"));
      t.send(DUMMY);
      t.send("** Dummys move: SQ SJ **");
      Table.waitFor("the dummy's move", () -> t.jb.allowedCardsToPlay.length == 2);
      for (int i = 0; i < 13; i++) {
        assertEquals(DUMMY_NAMES[i], card(t.jb.topGameField, i).name);
      }
      // Index 1 of the top row is SJ, one of the allowed cards.
      t.click(card(t.jb.topGameField, 1));
      assertEquals("SJ", t.in.readLine());
      assertSame(t.jb.cardImages[11], Table.image(t.jb.cfTop.getIcon()));
    }
  } // declarerPlaysTheDummyFromTheTopRow

  @Test
  public void tricksWaitForAClickOnTheCentre() throws Exception {
    try (Table t = new Table()) {
      // a whole deal as dummy comes in one batch, with the next hand
      t.send(deal("South", "North", "East  played: H4", "South played: H2", "West  played: H5",
          "North played: HK", "** round 1 won by North", "** round 13 won by East", "** South's hand is:",
          "** S: Q J", "** H: A K", "** D: A K Q J", "** C: A K Q J 2"));
      // The client holds back the rest of the batch until the centre is clicked.
      Table.waitFor("the end of the trick", () -> t.jb.waitingForHuman);
      assertSame(t.jb.cardImages[26], Table.image(t.jb.cfTop.getIcon()));
      t.click(t.jb.centerField);
      Table.waitFor("a clear centre", () -> Table.image(t.jb.cfTop.getIcon()) == t.jb.cardImages[0]
          && Table.image(t.jb.cfBottom.getIcon()) == t.jb.cardImages[0]
          && Table.image(t.jb.cfLeft.getIcon()) == t.jb.cardImagesH[0]
          && Table.image(t.jb.cfRight.getIcon()) == t.jb.cardImagesH[0]);

      // After the first click, the client processes the lines up to the last round line and waits
      // again.
      Table.waitFor("the end of the deal", () -> t.jb.waitingForHuman);
      t.click(t.jb.centerField);
      Table.waitFor("the next hand", () -> "C2".equals(card(t.jb.bottomGameField, 12).name));
      // The console now begins with that round line, so earlier text was cleared before it.
      assertTrue(t.jb.centerConsole.getText().startsWith("** round 13 won by East\n"));
      for (int i = 0; i < 13; i++) {
        assertEquals(DUMMY_NAMES[i], card(t.jb.bottomGameField, i).name);
      }
    }
  } // tricksWaitForAClickOnTheCentre

  @Test
  public void consoleShowsTheNews() throws Exception {
    try (Table t = new Table()) {
      // a line split over two packets, the second a poll later
      t.out.write("** Dealer is");
      t.out.flush();
      Thread.sleep(1500);
      t.send(" North", "** The contract is 1NT by South",
             "** The game is now over: North/South 7, East/West 6", "Good luck");
      // Unknown lines are shown with this prefix. Waiting on the last line means the ones before
      // it have been handled.
      Table.waitFor("the last line", () -> t.jb.centerConsole.getText().contains("Unidentified line : Good luck\n"));
      String console = t.jb.centerConsole.getText();
      assertTrue(console.contains("** Dealer is North\n"));
      assertTrue(console.contains("** The contract is 1NT by South\n"));
      assertTrue(console.contains("** The game is now over: North/South 7, East/West 6\n"));
    }
  } // consoleShowsTheNews

} // jBridgeTest
