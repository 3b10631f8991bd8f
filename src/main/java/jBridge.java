/*
 * Runs a Swing client for a bridge game server. It connects over TCP and polls the socket once a
 * second from inside the constructor, turning each batch of text lines into updates of a window
 * that shows four hands around a centre area. The centre holds the four cards of the current trick
 * and a message console. inputParser drives everything: it matches each line against fixed
 * patterns and keeps shared state such as our seat, the dummy's seat and the card codes on
 * display. It sets card icons through getCardPosition, which maps two-character codes like "HQ" to
 * indices into the two image tables that loadCardImages fills. At the end of each trick,
 * waitForHuman holds the reading loop until the centre panel gets a mouse press.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The frame registers itself as the centre panel's mouse listener, but only while waitForHuman is
 * waiting.
 */
public class jBridge extends JFrame implements MouseListener {
  /**
   * Sizes all four hand arrays and every loop over them. A hand block listing more than 13 cards
   * makes bottomCards[cNum] throw ArrayIndexOutOfBoundsException.
   */
  public static final int HAND_SIZE = 13;
  public static final int WINDOW_X = 740;
  public static final int WINDOW_Y = 850;

  /**
   * Both connection fields are overwritten by the constructor arguments before openSocket uses
   * them.
   */
  public String serverName = "192.168.1.22";
  public int serverPort = 7811;
  /**
   * reader and writer stay null when the connection fails; the constructor checks reader to decide
   * whether to run the read loop.
   */
  private InputStreamReader reader;
  private OutputStreamWriter writer;
  /**
   * Index 0 holds the card back. Indices 1 to 13 are spades from ace to king, 14 to 26 hearts, 27
   * to 39 diamonds and 40 to 52 clubs. This is the same layout that getCardPosition computes.
   */
  public Image[] cardImages = new Image[53];
  /**
   * Same 53-entry layout, but horizontal images, used for the left and right hands and the left
   * and right centre slots.
   */
  public Image[] cardImagesH = new Image[53];

  JPanel bottomGameField;
  JPanel leftGameField;
  JPanel rightGameField;
  JPanel topGameField;
  JPanel centerField;
  JTextArea centerConsole;

  /**
   * Centre slots that show the card each screen side has played in the current trick; they are
   * reset to the card back after every trick.
   */
  JLabel cfBottom, cfTop, cfRight, cfLeft;

  /**
   * Top and bottom hands are ClickableCard objects so their name and imagePosition can be set. The
   * side hands are plain JLabels, whose codes are kept in the parallel name arrays below.
   */
  private ClickableCard[] bottomCards = new ClickableCard[HAND_SIZE];
  private ClickableCard[] topCards = new ClickableCard[HAND_SIZE];
  private JLabel[] leftJLabels = new JLabel[HAND_SIZE];
  private JLabel[] rightJLabels = new JLabel[HAND_SIZE];

  /**
   * Card codes such as "SA" shown in each side label. They are only filled when the dummy sits on
   * that side, and are matched when a dummy card is played. An empty string marks an empty slot,
   * so equals never meets null.
   */
  private String[] rightJLabelNames = new String[HAND_SIZE];
  private String[] leftJLabelNames = new String[HAND_SIZE];

  /**
   * Seat names ("North", "South", "East", "West") drawn on each screen side, with bottom being our
   * own seat. They stay "Unknown" until the invitation line is parsed.
   */
  String bottom = "Unknown";
  String top = "Unknown";
  String left = "Unknown";
  String right = "Unknown";
  /**
   * dummy holds the dummy's seat name; dummyOrientation holds its screen side as "Bottom", "Left",
   * "Right" or "Top", derived in the declarer branch.
   */
  String dummy = "Unknown";
  String dummyOrientation = "Unknown";

  /**
   * Guards the dummy-hand branch so the dummy's cards are drawn once per deal; reset sets it back
   * to true.
   */
  boolean firstTimeDummy = true;
  /**
   * Set true by the "Your move" and "Dummys move" lines respectively.
   */
  public boolean allowDummyPlay = false;
  public boolean allowPlayerPlay = false;
  /**
   * Space-separated tokens cut from the latest move prompt line.
   */
  String[] allowedCardsToPlay = new String[0];

  /**
   * Builds the whole window, then connects and runs the socket loop on the calling thread, so the
   * constructor only returns once the window is disposed or the connection fails. A non-numeric
   * port makes Integer.parseInt throw NumberFormatException before anything is shown.
   */
  public jBridge(String sName, String sPort) {
    serverName = sName;
    serverPort = Integer.parseInt(sPort);

    // Images must exist before the hands are built, since every slot starts with the card-back
    // image at index 0.
    loadCardImages();

    bottomGameField = new JPanel();
    bottomGameField.setLayout(new FlowLayout(FlowLayout.CENTER));
    for (int i = 0; i < HAND_SIZE; i++) {
      ClickableCard tC = new ClickableCard(this);
      tC.setIcon(new ImageIcon(cardImages[0]));
      bottomCards[i] = tC;
      bottomGameField.add(tC);
    }
    this.getContentPane().add(bottomGameField, BorderLayout.SOUTH);

    topGameField = new JPanel();
    topGameField.setLayout(new FlowLayout(FlowLayout.CENTER));
    for (int i = 0; i < HAND_SIZE; i++) {
      ClickableCard tC = new ClickableCard(this);
      tC.setIcon(new ImageIcon(cardImages[0]));
      topCards[i] = tC;
      topGameField.add(tC);
    }
    this.getContentPane().add(topGameField, BorderLayout.NORTH);

    // Names start empty so the played-card branch can call equals on every slot.
    for (int i = 0; i < HAND_SIZE; i++) {
      leftJLabelNames[i] = "";
      rightJLabelNames[i] = "";
    }

    leftGameField = new JPanel();
    leftGameField.setLayout(new VerticalFlowLayout(FlowLayout.CENTER, 5, 1, false, false));
    for (int i = 0; i < HAND_SIZE; i++) {
      JLabel tC = new JLabel();
      tC.setIcon(new ImageIcon(cardImagesH[0]));
      leftJLabels[i] = tC;
      leftGameField.add(tC);
    }
    this.getContentPane().add(leftGameField, BorderLayout.WEST);

    rightGameField = new JPanel();
    rightGameField.setLayout(new VerticalFlowLayout(FlowLayout.CENTER, 5, 1, false, false));
    for (int i = 0; i < HAND_SIZE; i++) {
      JLabel tC = new JLabel();
      tC.setIcon(new ImageIcon(cardImagesH[0]));
      rightJLabels[i] = tC;
      rightGameField.add(tC);
    }
    this.getContentPane().add(rightGameField, BorderLayout.EAST);

    // Centre area: played-card slots north, south, west and east of a scrollable console.
    centerField = new JPanel();
    centerField.setLayout(new BorderLayout());
    cfBottom = new JLabel();
    cfBottom.setIcon(new ImageIcon(cardImages[0]));
    JPanel addPanel = new JPanel();
    addPanel.setLayout(new FlowLayout());
    addPanel.add(cfBottom);
    centerField.add(addPanel, BorderLayout.SOUTH);

    cfTop = new JLabel();
    cfTop.setIcon(new ImageIcon(cardImages[0]));
    addPanel = new JPanel();
    addPanel.setLayout(new FlowLayout());
    addPanel.add(cfTop);
    centerField.add(addPanel, BorderLayout.NORTH);

    cfLeft = new JLabel();
    cfLeft.setIcon(new ImageIcon(cardImagesH[0]));
    centerField.add(cfLeft, BorderLayout.WEST);

    cfRight = new JLabel();
    cfRight.setIcon(new ImageIcon(cardImagesH[0]));
    centerField.add(cfRight, BorderLayout.EAST);

    centerConsole = new JTextArea();
    centerConsole.setEditable(false);
    centerConsole.append("jBridge GUI - Welcome !\n");
    JScrollPane consoleScroller = new JScrollPane(centerConsole);
    centerField.add(consoleScroller, BorderLayout.CENTER);

    this.getContentPane().add(centerField, BorderLayout.CENTER);

    // The window is shown before connecting so the connection messages written by openSocket are
    // visible.
    this.setSize(WINDOW_X, WINDOW_Y);
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    this.setVisible(true);

    loadCardImages();

    openSocket();
    // With no connection the window stays open, but no read loop runs and nothing is closed.
    if (reader == null) {
      return;
    }

    boolean run = true;
    // DISPOSE_ON_CLOSE makes isDisplayable false once the window is closed, which ends the loop
    // and leads to closeSocket. Reading only when ready() is true keeps the loop from blocking in
    // read, so it keeps checking the window. The one-second sleep means incoming lines can wait up
    // to a second before being parsed.
    while (run && this.isDisplayable()) {
      try {
        if (reader.ready()) {
          inputParser(readFromSocket());
        }
      } catch (IOException ioe) {
        System.out.println(ioe);
      }
      try {
        Thread.sleep(1000);
      } catch (Exception e) {
        System.out.println("Sleep failed : " + e);
      }
    }
    closeSocket();
  } // Constructor

  /**
   * Connection errors are written to the console instead of being thrown, leaving reader and
   * writer null for the constructor to detect.
   */
  public void openSocket() {
    centerConsole.append("*** Connecting to server " + serverName + ":" + serverPort + "\n");
    try {
      Socket sock = new Socket(serverName, serverPort);
      reader = new InputStreamReader(sock.getInputStream());
      writer = new OutputStreamWriter(sock.getOutputStream());
      centerConsole.append("*** Connected to server!\n");
    } catch (IOException ioe) {
      centerConsole.append("Error while opening socket : " + ioe + "\n");
    }
  } // openSocket

  /**
   * Expects both streams to be open; the constructor only reaches it after confirming reader is
   * not null.
   */
  public void closeSocket() {

    // Shut down the sockets
    centerConsole.append("Closing socket down\n");
    try {
      reader.close();
      reader = null;
      writer.close();
      writer = null;
    } catch (IOException ioe) {
      System.out.println("ERROR : Cannot close sockets");
    }
    centerConsole.append("Done closing socket\n");
  } // closeSocket

  /**
   * Prepares the board for a new deal. The hands themselves are left as they are and get
   * overwritten when the next hand and dummy blocks arrive.
   */
  public void reset(String textToAdd) {

    // setText replaces the whole console, so the previous deal's messages are dropped and only
    // textToAdd remains.
    centerConsole.setText(textToAdd);

    cfRight.setIcon(new ImageIcon(cardImagesH[0]));
    cfLeft.setIcon(new ImageIcon(cardImagesH[0]));
    cfTop.setIcon(new ImageIcon(cardImages[0]));
    cfBottom.setIcon(new ImageIcon(cardImages[0]));

    firstTimeDummy = true;

    for (int i = 0; i < HAND_SIZE; i++) {
      leftJLabelNames[i] = "";
      rightJLabelNames[i] = "";
    }

  } // reset

  /**
   * Each message goes out as one newline-terminated line. flush sends it at once rather than
   * leaving it in the writer's buffer. Write failures are printed, not thrown.
   */
  public void writeToStream(String lineToWrite) {
    lineToWrite += "\n";
    try {
      writer.write(lineToWrite,0,lineToWrite.length());
      writer.flush();
    } catch(IOException ioe) { 
    System.out.println("Failed to write to network : " + ioe);
   }
  } // writeToStream

  public boolean validateCard(String cardToVal) {
    return true;
  } // validateCard

  /**
   * Walks the batch of lines with index i. Each branch advances i by the number of lines it
   * consumes: 1 for most, 5 for our hand block and 4 for the dummy block. Branches are tried in
   * order and the first match wins. String.matches must match the whole line, so each ".+" needs
   * at least one character before and after the phrase.
   */
  public void inputParser(String[] input) {

    int cNum = 0;

    int i = 0;
    while (i < input.length) {

      // Line with no interest at all
      if (input[i].matches(".+to BridgeLab.+")) {
        i++;
      } 

      // This line tells us what our position is at the table
      else if (input[i].matches(".+is invited to participate in a game of Bridge.+")) {
        // Our seat is the last space-separated word of the line. The other three are placed as
        // seen from that seat facing partner. For example, "East" gives West on top, South on the
        // left and North on the right.
        String pA[] = input[i].split(" ");
        centerConsole.append("My position is " + pA[pA.length-1] + "\n");
        bottom = pA[pA.length-1];
        if (bottom.equals("South")) {
          top = "North";
          left = "West";
          right = "East";
        } else if (bottom.equals("North")) {
          top = "South";
          left = "East";
          right = "West";
        } else if (bottom.equals("East")) {
          top = "West";
          right = "North";
          left = "South";
        } else if (bottom.equals("West")) {
          top = "East";
          left= "North";
          right = "South";
        } else {
          System.out.println("ERROR : My position is unknown");
          System.out.println("DEBUG : My position is ::" + bottom + "::");
        }
        i++;
      } 

      // This line tells us who is the dealer
      else if (input[i].matches(".+Dealer is.+")) {
        centerConsole.append(input[i] +"\n");
        i++;
      } 

      // The line that describes our hand
      else if (input[i].matches(".+s hand is.+")) {
        // Our hand arrives as a header line followed by four lines for spades, hearts, diamonds
        // and clubs. cNum fills bottomCards left to right in that suit order. Example: if the
        // spades line reads "A K 5" from column 6, the spaces are skipped and slots 0, 1 and 2 get
        // images 1, 13 and 5 with names "SA", "SK" and "S5".
        cNum = 0;

        // Spades
        char[] card = input[i+1].toCharArray();
        // Characters before column 6 are skipped; from there on, every non-space character is read
        // as one rank.
        for (int j = 6; j < card.length; j++) {
          if (card[j] != ' ') {
            int tpos = 0;
            char rankChar;
            if (card[j] == 'A') {
              tpos = 1;
              rankChar = 'A';
            } else if (card[j] == 'K') {
              tpos = 13;
              rankChar = 'K';
            } else if(card[j] == 'Q') {
              tpos = 12;
              rankChar = 'Q';
            } else if(card[j] == 'J') {
              tpos = 11;
              rankChar = 'J';
            } else if(card[j] == 'T') {
              tpos = 10;
              rankChar = 'T';
            } else if(card[j] == '9') {
              tpos = 9;
              rankChar = '9';
            } else if(card[j] == '8') {
              tpos = 8;
              rankChar = '8';
            } else if(card[j] == '7') {
              tpos = 7;
              rankChar = '7';
            } else if(card[j] == '6') {
              tpos = 6;
              rankChar = '6';
            } else if(card[j] == '5') {
              tpos = 5;
              rankChar = '5';
            } else if(card[j] == '4') {
              tpos = 4;
              rankChar = '4';
            } else if(card[j] == '3') {
              tpos = 3;
              rankChar = '3';
            } else if(card[j] == '2') {
              tpos = 2;
              rankChar = '2';
            } else {
              // For an unrecognised rank, tpos stays 0, so the slot shows the card back and gets
              // the name "SX".
              System.out.println("Cannot determine  character");
              rankChar = 'X'; // Unknown
            }
            bottomCards[cNum].setIcon(new ImageIcon(cardImages[tpos]));
            bottomCards[cNum].name = "S" + rankChar;
            bottomCards[cNum].imagePosition = tpos;

            cNum += 1;

          }
        }

        // Hearts
        card = input[i+2].toCharArray();
        // Hearts use base 13, so ace is 14, two is 15 and king is 26. The same suit-base-plus-rank
        // scheme gives diamonds base 26 and clubs base 39 below.
        for (int j = 6; j < card.length; j++) {
          if (card[j] != ' ') {
            int tpos = 0;
            char rankChar;
            if (card[j] == 'A') {
              tpos = 14;
              rankChar = 'A';
            } else if (card[j] == 'K') {
              tpos = 26;
              rankChar = 'K';
            } else if (card[j] == 'Q') {
              tpos = 25;
              rankChar = 'Q';
            } else if (card[j] == 'J') {
              tpos = 24;
              rankChar = 'J';
            } else if (card[j] == 'T') {
              tpos = 23;
              rankChar = 'T';
            } else if (card[j] == '9') {
              tpos = 22;
              rankChar = '9';
            } else if (card[j] == '8') {
              tpos = 21;
              rankChar = '8';
            } else if (card[j] == '7') {
              tpos = 20;
              rankChar = '7';
            } else if (card[j] == '6') {
              tpos = 19;
              rankChar = '6';
            } else if (card[j] == '5') {
              tpos = 18;
              rankChar = '5';
            } else if (card[j] == '4') {
              tpos = 17;
              rankChar = '4';
            } else if (card[j] == '3') {
              tpos = 16;
              rankChar = '3';
            } else if (card[j] == '2') {
              tpos = 15;
              rankChar = '2';
            } else {
              System.out.println("Cannot determine  character");
              rankChar = 'X';
            }
            bottomCards[cNum].setIcon(new ImageIcon(cardImages[tpos]));
            bottomCards[cNum].name = "H" + rankChar;
            bottomCards[cNum].imagePosition = tpos;

            cNum += 1;

          }
        }

        // Diamonds
        card = input[i+3].toCharArray();
        for (int j = 6; j < card.length; j++) {
          if (card[j] != ' ') {
            int tpos = 0;
            char rankChar;
            if (card[j] == 'A') {
              tpos = 27;
              rankChar = 'A';
            } else if (card[j] == 'K') {
              tpos = 39;
              rankChar = 'K';
            } else if (card[j] == 'Q') {
              tpos = 38;
              rankChar = 'Q';
            } else if (card[j] == 'J') {
              tpos = 37;
              rankChar = 'J';
            } else if (card[j] == 'T') {
              tpos = 36;
              rankChar = 'T';
            } else if (card[j] == '9') {
              tpos = 35;
              rankChar = '9';
            } else if (card[j] == '8') {
              tpos = 34;
              rankChar = '8';
            } else if (card[j] == '7') {
              tpos = 33;
              rankChar = '7';
            } else if (card[j] == '6') {
              tpos = 32;
              rankChar = '6';
            } else if (card[j] == '5') {
              tpos = 31;
              rankChar = '5';
            } else if (card[j] == '4') {
              tpos = 30;
              rankChar = '4';
            } else if (card[j] == '3') {
              tpos = 29;
              rankChar = '3';
            } else if (card[j] == '2') {
              tpos = 28;
              rankChar = '2';
            } else {
              System.out.println("Cannot determine  character");
              rankChar = 'X'; // Unknown
            }
            bottomCards[cNum].setIcon(new ImageIcon(cardImages[tpos]));
            bottomCards[cNum].name = "D" + rankChar;
            bottomCards[cNum].imagePosition = tpos;
            cNum += 1;
          }
        }

        // Clubs
        card = input[i+4].toCharArray();
        for (int j = 6; j < card.length; j++) {
          if (card[j] != ' ') {
            int tpos = 0;
            char rankChar;
            if (card[j] == 'A') {
              tpos = 40;
              rankChar = 'A';
            } else if (card[j] == 'K') {
              tpos = 52;
              rankChar = 'K';
            } else if (card[j] == 'Q') {
              tpos = 51;
              rankChar = 'Q';
            } else if (card[j] == 'J') {
              tpos = 50;
              rankChar = 'J';
            } else if (card[j] == 'T') {
              tpos = 49;
              rankChar = 'T';
            } else if (card[j] == '9') {
              tpos = 48;
              rankChar = '9';
            } else if (card[j] == '8') {
              tpos = 47;
              rankChar = '8';
            } else if (card[j] == '7') {
              tpos = 46;
              rankChar = '7';
            } else if (card[j] == '6') {
              tpos = 45;
              rankChar = '6';
            } else if (card[j] == '5') {
              tpos = 44;
              rankChar = '5';
            } else if (card[j] == '4') {
              tpos = 43;
              rankChar = '4';
            } else if (card[j] == '3') {
              tpos = 42;
              rankChar = '3';
            } else if (card[j] == '2') {
              tpos = 41;
              rankChar = '2';
            } else {
              System.out.println("Cannot determine  character");
              rankChar = 'X';
            }
            bottomCards[cNum].setIcon(new ImageIcon(cardImages[tpos]));
            bottomCards[cNum].name = "C" + rankChar;
            bottomCards[cNum].imagePosition = tpos;
            cNum += 1;
          }
        }
        // Consumes the header and the four suit lines together.
        i += 5;
      } 

      // This line tells who won the game
      else if (input[i].matches(".+is now ove.+")) {
        centerConsole.append(input[i] +"\n");
        i++;
      } 

      // This line tells what the contract was
      else if (input[i].matches(".+The contract is.+")) {
        centerConsole.append(input[i] +"\n");
        i++;
      }

      // This lines tells who is the dummy
      else if (input[i].matches(".+The declarer is.+")) {
        centerConsole.append(input[i] + "\n");
        // Takes exactly four characters at positions 19 to 22, so North and South arrive truncated
        // as "Nort" and "Sout". A line shorter than 23 characters throws
        // StringIndexOutOfBoundsException. The dummy is always the declarer's partner across the
        // table.
        String declarer = input[i].substring(19,23);

        if (declarer.equals("East")) {
          dummy = "West";
        } else if (declarer.equals("West")) {
          dummy = "East";
        } else if (declarer.equals("Nort")) {
          dummy = "South";
        } else if (declarer.equals("Sout")) {
          dummy = "North";
        } else {
          System.out.println("ERROR : Cannot determine dummy ::" + declarer + "::");
        }
        // Converts the dummy's seat into the screen side using the side names set from the
        // invitation line. The dummy-hand branch needs this to know where to draw.
        if (bottom.equals(dummy)) {
          dummyOrientation = "Bottom";
        } else if (left.equals(dummy)) {
          dummyOrientation = "Left";
        } else if (right.equals(dummy)) {
          dummyOrientation = "Right";
        } else if (top.equals(dummy)) {
          dummyOrientation = "Top";
        } else {
          System.out.println("ERROR : Cannot determine dummy orientation ::" + declarer + "::");
        }
        i++;
      }

      // This line tells us who just played a card
      else if (input[i].matches(".+played.+")) {

        // A line mentioning "dummy" means the card came from the dummy's hand, so that hand must
        // also be updated.
        boolean wePlayDummy = false;
        if (input[i].matches(".+dummy.+")) {
          wePlayDummy = true;
        }

        // Fix the position
        char[] card = input[i].toCharArray();
        String tPos = "";
        // The seat name opens the line. If character 4 is a space the name is four letters
        // ("East", "West"), otherwise five ("North", "South").
        if (card[4] == ' ') {
          tPos = new String(card,0,4);
        } else {
          tPos = new String(card,0,5);
        }

        // The card code sits at characters 14 and 15, suit letter first, e.g. "SA", which
        // getCardPosition turns into an image index.
        String cTC = new String(card, 14,2);
        int slotPosition = getCardPosition(cTC); 
        // Left and right slots use the horizontal images, top and bottom the vertical ones.
        if (tPos.equals(left)) {
          cfLeft.setIcon(new ImageIcon(cardImagesH[slotPosition]));
          // Check if we played the dummy
          if (wePlayDummy) {
            // Matches the code against the names stored when the dummy hand was drawn and turns
            // that card face down. Duplicate names would all be turned face down.
            for (int count = 0; count < HAND_SIZE; count++) {
              if (leftJLabelNames[count].equals(cTC)) {
                leftJLabels[count].setIcon(new ImageIcon(cardImagesH[0]));
              }
            }
          }
        } else if (tPos.equals(right)) {
          cfRight.setIcon(new ImageIcon(cardImagesH[slotPosition]));
          // Check if we played the dummy
          if (wePlayDummy) {
            for (int count = 0; count < HAND_SIZE; count++) {
              if (rightJLabelNames[count].equals(cTC)) {
                rightJLabels[count].setIcon(new ImageIcon(cardImagesH[0]));
              }
            }
          }
        } else if (tPos.equals(top)) {
          cfTop.setIcon(new ImageIcon(cardImages[slotPosition]));
          // Check if we played the dummy
          if (wePlayDummy) {
            for (int count = 0; count < HAND_SIZE; count++) {
              // Top and bottom hands keep their code in ClickableCard.name, in the same
              // suit-then-rank form used for the side labels.
              if (topCards[count].name.equals(cTC)) {
                topCards[count].setIcon(new ImageIcon(cardImages[0]));
              }
            }
          }
        } else if (tPos.equals(bottom)) {
          cfBottom.setIcon(new ImageIcon(cardImages[slotPosition]));
          // Check if we played the dummy
          if (wePlayDummy) {
            for (int count = 0; count < HAND_SIZE; count++) {
              if (bottomCards[count].name.equals(cTC)) {
                bottomCards[count].setIcon(new ImageIcon(cardImages[0]));
              }
            }
          }
        } else {
          System.out.println("Cannot determine who played the card. POS = ::" + tPos + "::");
        }
        i++;
      }

      // Dummy Hand
      else if (input[i].matches(".+Your hand..S.+")) {

        // The block is drawn only on its first appearance per deal, so later repeats cannot
        // overwrite cards already turned face down.
        if (firstTimeDummy) {
          int cNum2 = 0;

          String dName = "";
          for (int j = 0; j < 4; j++) {
            if (j == 0) {
              dName = "S";
            } else if (j == 1) {
              dName = "H";
            } else if (j == 2) {
              dName = "D";
            } else if (j == 3) {
              dName = "C";
            } else {
              System.out.println("ERROR : Unknown cardtype");
            }
            // Each of the four lines gives its ranks in the last space-separated token, starting
            // at character 2. The suit letter comes from j. Example: a spades line whose last
            // token ends in "AK" after its first two characters yields "SA" and "SK".
            String tA1[] = input[i+j].split(" ");
            if (tA1.length > 0) {
              char[] cA = tA1[tA1.length-1].toCharArray();
              for (int k = 2; k < cA.length; k++) {
                String tCard = dName + cA[k];
                int slotPosition = getCardPosition(tCard);

                if (dummyOrientation.equals("Left")) {
                  leftJLabels[cNum2].setIcon(new ImageIcon(cardImagesH[slotPosition]));
                  leftJLabelNames[cNum2] = tCard;
                } else if (dummyOrientation.equals("Right")) {
                  rightJLabels[cNum2].setIcon(new ImageIcon(cardImagesH[slotPosition]));
                  rightJLabelNames[cNum2] = tCard;
                } else if (dummyOrientation.equals("Top")) {
                  topCards[cNum2].setIcon(new ImageIcon(cardImages[slotPosition]));
                  topCards[cNum2].name = tCard;
                  topCards[cNum2].imagePosition = slotPosition;
                } else if (dummyOrientation.equals("Bottom")) {
                  bottomCards[cNum2].setIcon(new ImageIcon(cardImages[slotPosition]));
                  bottomCards[cNum2].name = tCard;
                  bottomCards[cNum2].imagePosition = slotPosition;
                } else {
                  System.out.println("ERROR : Unknown dummyposition (inputParser)");
                }
                cNum2 += 1;
              }
            } 
          }

          // If we have injected a dummy, no need to do it again until the
          // next reset
          if (cNum2 > 0) {
            // If no card was parsed, the flag stays true so a later block can still fill the dummy
            // hand.
            firstTimeDummy = false;
          }
        }
        // Always consumes the four suit lines, even when the block is skipped.
        i += 4;
      }

      // Need a card played either by pc or by human
      else if (input[i].matches(".+Your move.+")) {
        // The allowed cards are the text between character 14 and the last three characters, split
        // on spaces. The dummy prompt below uses character 16 as its start.
        allowPlayerPlay = true;
        centerConsole.append(input[i] +"\n");
        allowedCardsToPlay = input[i].substring(14,input[i].length() - 3).split(" ");
        i++;
      } else if (input[i].matches(".+Dummys move.+")) {
        allowDummyPlay = true;
        allowedCardsToPlay = input[i].substring(16,input[i].length() - 3).split(" ");
        centerConsole.append(input[i] +"\n");
        i++;
      } 

      // Every stich
      else if (input[i].matches(".+round 13 won by.+")) {
        // This branch must come before the general round pattern, which would also match "round 13
        // won by". The last trick stays visible until a click, then reset clears the console and
        // keeps only this result line.
        centerConsole.append(input[i] +"\n");
        waitForHuman();
        reset(input[i] + "\n*************************\n\n");
        i++;
      } else if (input[i].matches(".+round.+won by.+")) {
        // The finished trick stays on screen until the user presses the mouse on the centre; then
        // all four slots return to the card back.
        waitForHuman();
        cfTop.setIcon(new ImageIcon(cardImages[0]));
        cfLeft.setIcon(new ImageIcon(cardImagesH[0]));
        cfRight.setIcon(new ImageIcon(cardImagesH[0]));
        cfBottom.setIcon(new ImageIcon(cardImages[0]));
        centerConsole.append(input[i] +"\n");
        i++;
      } 

      // Unidentified line
      else {
        // Lines matching no pattern are echoed so new server messages can be seen.
        centerConsole.append("Unidentified line : " + input[i] + "\n");
        i++;
      }

    } // while lines from socket

  } // inputParser

  /**
   * Computes the suit base times 13 plus the rank. Example: "HQ" gives 1 × 13 + 12 = 25, the index
   * loadCardImages fills from "QH". An unknown suit leaves the base at 0, mapping into the spade
   * range. An unknown rank returns 0, the card back. The input needs at least two characters.
   */
  public int getCardPosition(String csType) {

    int offsetBase = 0;
    int offset = 0;
    char card[] = csType.toCharArray();

    if (card[0] == 'S') {
      offsetBase = 0;
    } else if (card[0] == 'H') {
      offsetBase = 1;
    } else if (card[0] == 'D') {
      offsetBase = 2;
    } else if (card[0] == 'C') {
      offsetBase = 3;
    } else {
      System.out.println("ERROR : Card-type is unknown ::" + card[0] + "::");
    }
    offsetBase *= 13;
    if (card[1] == 'A') {
      offset = 1;
    } else if (card[1] == '2') {
      offset = 2;
    } else if (card[1] == '3') {
      offset = 3;
    } else if (card[1] == '4') {
      offset = 4;
    } else if (card[1] == '5') {
      offset = 5;
    } else if (card[1] == '6') {
      offset = 6;
    } else if (card[1] == '7') {
      offset = 7;
    } else if (card[1] == '8') {
      offset = 8;
    } else if (card[1] == '9') {
      offset = 9;
    } else if (card[1] == 'T') {
      offset = 10;
    } else if (card[1] == 'J') {
      offset = 11;
    } else if (card[1] == 'Q') {
      offset = 12;
    } else if (card[1] == 'K') {
      offset = 13;
    } else {
      System.out.println("ERROR : Cannot determine card-type ::" + card[1] + "::");
      return 0;
    }

    return (offsetBase + offset);
  } // getCardPosition

  /**
   * Gathers every line already available, splitting at newline (code 10) and dropping empty lines.
   * Once a line has started, the inner read blocks until its newline or end of stream, so partly
   * received lines are completed rather than cut. An end of stream (-1) also ends a line.
   */
  public String[] readFromSocket() {

    Vector<String> inputLines = new Vector<String>();

    int catchBytes = 0;
    try {
      while (reader.ready()) {
        Vector<Integer> tV = new Vector<Integer>();
        // The outer ready() check decides whether another line is started; the inner loop stops at
        // the newline, which is not kept.
        while ((10 != (catchBytes = reader.read())) && (-1 != catchBytes)) {
          tV.add(catchBytes);
        }
        tV.trimToSize();
        if (tV.size() > 0) {
          // The line is rebuilt as bytes from each character's low eight bits and decoded with the
          // platform default charset.
          byte[] cBytes = new byte[tV.size()];
          for (int i = 0; i < tV.size(); i++) {
            cBytes[i] = (byte)tV.get(i).intValue();
          }
          inputLines.add( new String(cBytes));
        }
      }
    } catch (IOException ioe) {
      System.out.println("IOException : " + ioe);
    }

    inputLines.trimToSize();
    String retArr[] = new String[inputLines.size()];
    for (int i = 0; i < inputLines.size(); i++) {
      retArr[i] = inputLines.get(i);

    }

    return retArr;
  } // readFromSocket

  /**
   * Ends a pending waitForHuman the same way mousePressed does.
   */
  public void keyTyped(KeyEvent KE) {
    waitingForHuman = false;
  } // keyTyped

  /**
   * Set by waitForHuman and cleared by mousePressed or keyTyped, which run on the Swing event
   * thread while the waiting loop runs on the socket-reading thread.
   */
  boolean waitingForHuman = false;
  /**
   * The listener is attached only for the duration of the wait, so presses at other times have no
   * effect. The wait also ends if the window is disposed, which lets the read loop see the closed
   * window and shut down.
   */
  public void waitForHuman() {
    centerField.addMouseListener(this);
    waitingForHuman = true;
    while (waitingForHuman && this.isDisplayable()) {
      try {
        Thread.sleep(100);
      } catch (Exception e) {
        System.out.println("Sleep failed");
      }
    }
    centerField.removeMouseListener(this);
  } // waitForHuman

  public void mousePressed(MouseEvent me) {
    // Any press on the centre panel ends the wait; the other mouse callbacks are left empty.
    waitingForHuman = false;
  } // mousePressed

  public void mouseClicked(MouseEvent e) { // empty
} // mouseClicked

 public void mouseEntered(MouseEvent me) { // empty
} // mouseEntered

 public void mouseExited(MouseEvent me) { // empty
} // mouseExited

 public void mouseReleased(MouseEvent me) { // empty
} //mouseReleased

 public void keyPressed(KeyEvent e) { // empty
} // keyPressed

 public void keyReleased(KeyEvent e) { // empty
} // keyReleased

  /**
   * Image file names put the rank first and spell ten as "10", while card codes put the suit first
   * and use 'T'. The array index, not the file name, is what ties the two together.
   */
  public void loadCardImages() {
    cardImages[0] = loadCardImage("Cardback","v");

    cardImages[1] = loadCardImage("AS","v");
    cardImages[2] = loadCardImage("2S","v");
    cardImages[3] = loadCardImage("3S","v");
    cardImages[4] = loadCardImage("4S","v");
    cardImages[5] = loadCardImage("5S","v");
    cardImages[6] = loadCardImage("6S","v");
    cardImages[7] = loadCardImage("7S","v");
    cardImages[8] = loadCardImage("8S","v");
    cardImages[9] = loadCardImage("9S","v");
    cardImages[10] = loadCardImage("10S","v");
    cardImages[11] = loadCardImage("JS","v");
    cardImages[12] = loadCardImage("QS","v");
    cardImages[13] = loadCardImage("KS","v");

    cardImages[14] = loadCardImage("AH","v");
    cardImages[15] = loadCardImage("2H","v");
    cardImages[16] = loadCardImage("3H","v");
    cardImages[17] = loadCardImage("4H","v");
    cardImages[18] = loadCardImage("5H","v");
    cardImages[19] = loadCardImage("6H","v");
    cardImages[20] = loadCardImage("7H","v");
    cardImages[21] = loadCardImage("8H","v");
    cardImages[22] = loadCardImage("9H","v");
    cardImages[23] = loadCardImage("10H","v");
    cardImages[24] = loadCardImage("JH","v");
    cardImages[25] = loadCardImage("QH","v");
    cardImages[26] = loadCardImage("KH","v");

    cardImages[27] = loadCardImage("AD","v");
    cardImages[28] = loadCardImage("2D","v");
    cardImages[29] = loadCardImage("3D","v");
    cardImages[30] = loadCardImage("4D","v");
    cardImages[31] = loadCardImage("5D","v");
    cardImages[32] = loadCardImage("6D","v");
    cardImages[33] = loadCardImage("7D","v");
    cardImages[34] = loadCardImage("8D","v");
    cardImages[35] = loadCardImage("9D","v");
    cardImages[36] = loadCardImage("10D","v");
    cardImages[37] = loadCardImage("JD","v");
    cardImages[38] = loadCardImage("QD","v");
    cardImages[39] = loadCardImage("KD","v");

    cardImages[40] = loadCardImage("AC","v");
    cardImages[41] = loadCardImage("2C","v");
    cardImages[42] = loadCardImage("3C","v");
    cardImages[43] = loadCardImage("4C","v");
    cardImages[44] = loadCardImage("5C","v");
    cardImages[45] = loadCardImage("6C","v");
    cardImages[46] = loadCardImage("7C","v");
    cardImages[47] = loadCardImage("8C","v");
    cardImages[48] = loadCardImage("9C","v");
    cardImages[49] = loadCardImage("10C","v");
    cardImages[50] = loadCardImage("JC","v");
    cardImages[51] = loadCardImage("QC","v");
    cardImages[52] = loadCardImage("KC","v");


    // The horizontal set repeats the same index layout so either table can be indexed with the
    // same getCardPosition result.
    cardImagesH[0] = loadCardImage("Cardback","h");

    cardImagesH[1] = loadCardImage("AS","h");
    cardImagesH[2] = loadCardImage("2S","h");
    cardImagesH[3] = loadCardImage("3S","h");
    cardImagesH[4] = loadCardImage("4S","h");
    cardImagesH[5] = loadCardImage("5S","h");
    cardImagesH[6] = loadCardImage("6S","h");
    cardImagesH[7] = loadCardImage("7S","h");
    cardImagesH[8] = loadCardImage("8S","h");
    cardImagesH[9] = loadCardImage("9S","h");
    cardImagesH[10] = loadCardImage("10S","h");
    cardImagesH[11] = loadCardImage("JS","h");
    cardImagesH[12] = loadCardImage("QS","h");
    cardImagesH[13] = loadCardImage("KS","h");

    cardImagesH[14] = loadCardImage("AH","h");
    cardImagesH[15] = loadCardImage("2H","h");
    cardImagesH[16] = loadCardImage("3H","h");
    cardImagesH[17] = loadCardImage("4H","h");
    cardImagesH[18] = loadCardImage("5H","h");
    cardImagesH[19] = loadCardImage("6H","h");
    cardImagesH[20] = loadCardImage("7H","h");
    cardImagesH[21] = loadCardImage("8H","h");
    cardImagesH[22] = loadCardImage("9H","h");
    cardImagesH[23] = loadCardImage("10H","h");
    cardImagesH[24] = loadCardImage("JH","h");
    cardImagesH[25] = loadCardImage("QH","h");
    cardImagesH[26] = loadCardImage("KH","h");

    cardImagesH[27] = loadCardImage("AD","h");
    cardImagesH[28] = loadCardImage("2D","h");
    cardImagesH[29] = loadCardImage("3D","h");
    cardImagesH[30] = loadCardImage("4D","h");
    cardImagesH[31] = loadCardImage("5D","h");
    cardImagesH[32] = loadCardImage("6D","h");
    cardImagesH[33] = loadCardImage("7D","h");
    cardImagesH[34] = loadCardImage("8D","h");
    cardImagesH[35] = loadCardImage("9D","h");
    cardImagesH[36] = loadCardImage("10D","h");
    cardImagesH[37] = loadCardImage("JD","h");
    cardImagesH[38] = loadCardImage("QD","h");
    cardImagesH[39] = loadCardImage("KD","h");

    cardImagesH[40] = loadCardImage("AC","h");
    cardImagesH[41] = loadCardImage("2C","h");
    cardImagesH[42] = loadCardImage("3C","h");
    cardImagesH[43] = loadCardImage("4C","h");
    cardImagesH[44] = loadCardImage("5C","h");
    cardImagesH[45] = loadCardImage("6C","h");
    cardImagesH[46] = loadCardImage("7C","h");
    cardImagesH[47] = loadCardImage("8C","h");
    cardImagesH[48] = loadCardImage("9C","h");
    cardImagesH[49] = loadCardImage("10C","h");
    cardImagesH[50] = loadCardImage("JC","h");
    cardImagesH[51] = loadCardImage("QC","h");
    cardImagesH[52] = loadCardImage("KC","h");

  } // loadCardImages

  /**
   * Reads graphics/<orientation>/<cardName> and scales it to fit inside a 50×70 box for "v" or a
   * 70×50 box otherwise, keeping its aspect ratio. Any read failure returns a blank card of the
   * full box size instead of null.
   */
  public Image loadCardImage(String cardName,String orientation) {
    Image i = null;
    // Scale the card proportionally to fit into a 50x70 (vertical) or 70x50 (horizontal) box
    BufferedImage scaledImage = null;
    try {
      i = ImageIO.read(new File("graphics/" + orientation + "/" + cardName));
      // ImageIO.read returns null when no reader handles the file; throwing here sends that case
      // to the same fallback as an I/O error.
      if (i == null) {
        throw new IOException("No reader for graphics/" + orientation + "/" + cardName);
      }
      int imageHeight = i.getHeight(null);
      int imageWidth = i.getWidth(null);
      int height = imageHeight;
      int width = imageWidth;

      if (orientation == "v") {
        height = 70;
        width = 50;
      } else {
        height = 50;
        width = 70;
      }

      // widthP is the image's width-to-height ratio and heightP the box's. Comparing them decides
      // which box side the image fills.
      double widthP = (double)imageWidth/imageHeight;
      double heightP = (double)width/height;

      // Example: a 200×200 image in the vertical box has widthP 1.0 and heightP about 0.714. The
      // image is wider than the box, so the width stays 50 and the height becomes 50. In the
      // horizontal box heightP is 1.4, so the height stays 50 and the width becomes 50.
      if (heightP < widthP) {
        height = (int)(width / widthP);
      } else {
        width = (int)(height*widthP);
      }

      //Creating a buffer image 
      scaledImage = new BufferedImage(width,
                            height,
                            BufferedImage.TYPE_INT_RGB);
      Graphics2D g = scaledImage.createGraphics();
      g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                        RenderingHints.VALUE_INTERPOLATION_BILINEAR);
      // The source is scaled into the buffer with bilinear interpolation. A null observer is
      // enough because ImageIO returns a fully loaded image.
      g.drawImage(i, 0,0,width,height, null);
    } catch (IOException ioe) {
      System.out.println("Cannot access graphics/" + cardName);
      // A blank card of the box's size stands in for the missing image
      scaledImage = orientation.equals("v") ? new BufferedImage(50, 70, BufferedImage.TYPE_INT_RGB)
                                            : new BufferedImage(70, 50, BufferedImage.TYPE_INT_RGB);
    }
    return scaledImage;
  } // loadCardImage

  public static void main(String[] args) {
    // Exactly two arguments, host then port, are required; otherwise usage is printed and the
    // process exits with status 1.
    if (args.length != 2) {
      System.out.println("jBridge 1.0\nWrong number of parameters : Correct is jBridge <ip> <port>\n");
      System.exit(1);
    } else {
      new jBridge(args[0],args[1]);
    }
  } // main

} // jBridge
