// A plain stand-in for the BridgeLab game server, so that jBridge can run.
// It is not BridgeLab: it deals real shuffled cards, names the declarer by
// high-card points (no auction, contract 1NT), plays the other seats with a
// random legal card and asks the client for its own moves (and the dummy's
// when the client is declarer), in the line protocol that jBridge parses.
// Start: java stubs/BridgeLabServer.java [port] [seat]   (7811 South)
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class BridgeLabServer {
  static final String[] SEATS = {"North", "East", "South", "West"};
  static final String SUITS = "SHDC";
  static final String RANKS = "23456789TJQKA";

  private final Random random = new Random();
  private final int me;
  private BufferedReader in;
  private PrintWriter out;

  BridgeLabServer(int me) {
    this.me = me;
  } // Constructor

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 7811;
    int me = List.of(SEATS).indexOf(args.length > 1 ? args[1] : "South");
    if (me < 0) {
      System.out.println("Usage: java stubs/BridgeLabServer.java [port] [North|East|South|West]");
      System.exit(1);
    }
    try (ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
      System.out.println("BridgeLab stand-in listening on 127.0.0.1:" + port + ", client sits " + SEATS[me]);
      while (true) {
        try (Socket sock = server.accept()) {
          System.out.println("Client connected");
          new BridgeLabServer(me).serve(sock);
        } catch (IOException ioe) {
          System.out.println("Client gone : " + ioe.getMessage());
        }
      }
    }
  } // main

  // Writes the lines as one block and flushes them at once
  void send(String... lines) {
    out.print(String.join("\n", lines) + "\n");
    out.flush();
    System.out.println(String.join("\n", lines));
  } // send

  void serve(Socket sock) throws IOException {
    in = new BufferedReader(new InputStreamReader(sock.getInputStream()));
    out = new PrintWriter(sock.getOutputStream());
    send("** Welcome to BridgeLab **",
         "** Player 1 is invited to participate in a game of Bridge as " + SEATS[me]);
    for (int deal = 0; ; deal++) {
      playDeal(deal % 4);
    }
  } // serve

  void playDeal(int dealer) throws IOException {
    List<String> deck = new ArrayList<>();
    for (char s : SUITS.toCharArray()) {
      for (char r : RANKS.toCharArray()) {
        deck.add("" + s + r);
      }
    }
    Collections.shuffle(deck, random);
    List<List<String>> hands = new ArrayList<>();
    for (int p = 0; p < 4; p++) {
      List<String> hand = new ArrayList<>(deck.subList(p * 13, p * 13 + 13));
      hand.sort((a, b) -> SUITS.indexOf(a.charAt(0)) != SUITS.indexOf(b.charAt(0))
          ? SUITS.indexOf(a.charAt(0)) - SUITS.indexOf(b.charAt(0))
          : RANKS.indexOf(b.charAt(1)) - RANKS.indexOf(a.charAt(1)));
      hands.add(hand);
    }

    int declarer = dealer;
    for (int k = 1; k < 4; k++) {
      if (points(hands.get((dealer + k) % 4)) > points(hands.get(declarer))) {
        declarer = (dealer + k) % 4;
      }
    }
    int dummy = (declarer + 2) % 4;

    List<String> mine = hands.get(me);
    send("** Dealer is " + SEATS[dealer],
         "** " + SEATS[me] + "'s hand is:",
         "** S: " + String.join(" ", ranks(mine, 'S')),
         "** H: " + String.join(" ", ranks(mine, 'H')),
         "** D: " + String.join(" ", ranks(mine, 'D')),
         "** C: " + String.join(" ", ranks(mine, 'C')),
         "** The contract is 1NT by " + SEATS[declarer],
         "** The declarer is " + SEATS[declarer]);

    int[] tricks = new int[2];
    int leader = (declarer + 1) % 4;
    for (int round = 1; round <= 13; round++) {
      String[] trick = new String[4];
      for (int k = 0; k < 4; k++) {
        int seat = (leader + k) % 4;
        List<String> hand = hands.get(seat);
        List<String> legal = new ArrayList<>();
        for (String c : hand) {
          if (k == 0 || c.charAt(0) == trick[leader].charAt(0)) {
            legal.add(c);
          }
        }
        if (legal.isEmpty()) {
          legal = hand;
        }
        String card;
        if (seat == me && me != dummy) {
          card = ask("** Your move: ", legal);
        } else if (seat == dummy && me == declarer) {
          card = ask("** Dummys move: ", legal);
        } else {
          card = legal.get(random.nextInt(legal.size()));
        }
        hand.remove(card);
        trick[seat] = card;
        send(String.format("%-5s played: %s", SEATS[seat], card) + (seat == dummy ? " (dummy)" : ""));
        if (round == 1 && k == 0) {
          List<String> d = hands.get(dummy);
          send("** Your hand: S:" + String.join("", ranks(d, 'S')),
               "**            H:" + String.join("", ranks(d, 'H')),
               "**            D:" + String.join("", ranks(d, 'D')),
               "**            C:" + String.join("", ranks(d, 'C')));
        }
      }
      int winner = leader;
      for (int seat = 0; seat < 4; seat++) {
        if (trick[seat].charAt(0) == trick[leader].charAt(0)
            && RANKS.indexOf(trick[seat].charAt(1)) > RANKS.indexOf(trick[winner].charAt(1))) {
          winner = seat;
        }
      }
      tricks[winner % 2]++;
      leader = winner;
      send("** round " + round + " won by " + SEATS[winner]);
    }
    send("** The game is now over: North/South " + tricks[0] + ", East/West " + tricks[1]);
  } // playDeal

  // Asks the client for one of the legal cards until it answers with one
  String ask(String question, List<String> legal) throws IOException {
    while (true) {
      send(question + String.join(" ", legal) + " **");
      String answer = in.readLine();
      if (answer == null) {
        throw new IOException("connection closed");
      }
      if (legal.contains(answer.trim())) {
        return answer.trim();
      }
    }
  } // ask

  static int points(List<String> hand) {
    int hcp = 0;
    for (String c : hand) {
      hcp += Math.max(0, RANKS.indexOf(c.charAt(1)) - 8);
    }
    return hcp;
  } // points

  static List<String> ranks(List<String> hand, char suit) {
    List<String> r = new ArrayList<>();
    for (String c : hand) {
      if (c.charAt(0) == suit) {
        r.add(c.substring(1));
      }
    }
    return r;
  } // ranks

} // BridgeLabServer
